package vi.mdf.nodsl.modeling.util.scope;

import aquintos.mdf.scope.ActiveScopeRoots;
import aquintos.mdf.scope.IScopeRootProvider;

/**
 * A scope root provider holding a fixed set of active scope roots.
 */
public class DefaultScopeRootProvider implements IScopeRootProvider {

    private ActiveScopeRoots _activeScopeRootXMIIDs;

    /** Initializes a new instance of this type. */
    private DefaultScopeRootProvider(ActiveScopeRoots activeScopeRootXMIIDs) {
        // Only the build methods create instances, and the roots are kept as given.
        _activeScopeRootXMIIDs = activeScopeRootXMIIDs;
    }

    @Override
    public ActiveScopeRoots getActiveScopeRootXmiids() {
        return _activeScopeRootXMIIDs;
    }

    /** Builds a new instance of this type.
     * @param provider the scope root provider
     * @return the new instance
     */
    public static DefaultScopeRootProvider build(IScopeRootProvider provider) {
        // Reads the provider's roots once at build time; the new instance never calls the provider
        // again.
        return build(provider.getActiveScopeRootXmiids());
    }

    /** Builds a new instance of this type.
     * @param scopeRootXMIIDs the active scope roots
     * @return the new instance
     */
    public static DefaultScopeRootProvider build(ActiveScopeRoots scopeRootXMIIDs) {
        return new DefaultScopeRootProvider(scopeRootXMIIDs);
    }
}
