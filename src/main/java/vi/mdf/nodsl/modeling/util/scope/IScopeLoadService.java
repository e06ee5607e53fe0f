package vi.mdf.nodsl.modeling.util.scope;

import aquintos.mdf.dblayer.IUnloadStrategy;
import aquintos.mdf.scope.IMDFClientScopeHandler;
import aquintos.mdf.scope.IMDFScope;
import aquintos.mdf.scope.MDFScopeRoot;
import aquintos.utilities.status.ResultStatus;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import vi.status.nodsl.base.IResultStatus;

/**
 * MDF-internal service responsible for loading and unloading artifacts.
 */
public interface IScopeLoadService {

    /**
     * Default implementation that does nothing and reports success.
     */
    IScopeLoadService DEFAULT = new IScopeLoadService() {

        // Loads nothing and reports OK, so callers carry on as if loading had succeeded.
        @Override
        public IStatus loadScopeArtifacts(Set<MDFScopeRoot> newScopeRoots, Set<MDFScopeRoot> oldScopeRoots,
                                          IMDFScope scope,
                                          IProgressMonitor monitor) {
            return Status.OK_STATUS;
        }

        // Unloads nothing and leaves removedFromScope unchanged, so callers see no objects
        // removed.
        @Override
        public IStatus unloadScopeRoot(Set<Object> removedFromScope, Set<String> toBeIgnored,
                                       Collection<String> scopeRoots,
                                       IProgressMonitor monitor) {
            return Status.OK_STATUS;
        }

        // Reports OK with no new scope roots.
        @Override
        public IResultStatus<Set<MDFScopeRoot>> unloadAndLoadScopeArtifacts(IUnloadStrategy unloadStrategy,
                                                                            IMDFClientScopeHandler scopeHandler,
                                                                            IMDFScope scopeToLoad, IMDFScope lastActiveScope,
                                                                            IProgressMonitor monitor) {
            // Collections.emptySet is immutable, so callers must not add to the returned roots.
            return ResultStatus.createOK(Collections.emptySet());
        }

    };

    /**
     * Loads the {@link IMDFScope scope} artifacts.
     *
     * @param newScopeRoots
     *         the new scope roots
     * @param oldScopeRoots
     *         the last active scope roots
     * @param scopeToLoad
     *         the scope to load
     * @param monitor
     *         the progress monitor
     *
     * @return the status
     */
    IStatus loadScopeArtifacts(Set<MDFScopeRoot> newScopeRoots, Set<MDFScopeRoot> oldScopeRoots, IMDFScope scopeToLoad,
                               IProgressMonitor monitor);

    /**
     * Unloads the XMIID string based scope root.
     *
     * @param removedFromScope
     *         the set of objects removed from scope
     * @param scopeRootsItemsToBeIgnored
     *         the scope roots items which aren't supposed to be unloaded
     * @param scopeRoots
     *         the scope roots to be unloaded
     * @param monitor
     *         the progress monitor
     *
     * @return the status
     */
    IStatus unloadScopeRoot(Set<Object> removedFromScope, Set<String> scopeRootsItemsToBeIgnored,
                            Collection<String> scopeRoots, IProgressMonitor monitor);

    /**
     * Unload and load scope artifacts
     *
     * @param unloadStrategy
     *         the unload strategy
     * @param scopeHandler
     *         the scope handler
     * @param scopeToLoad
     *         the scope to load
     * @param lastActiveScope
     *         the last active scope
     * @param monitor
     *         the progress monitor
     *
     * @return the result with status and the new scope roots
     */
    IResultStatus<Set<MDFScopeRoot>> unloadAndLoadScopeArtifacts(IUnloadStrategy unloadStrategy,
                                                                 IMDFClientScopeHandler scopeHandler,
                                                                 IMDFScope scopeToLoad,
                                                                 IMDFScope lastActiveScope,
                                                                 IProgressMonitor monitor);

}
