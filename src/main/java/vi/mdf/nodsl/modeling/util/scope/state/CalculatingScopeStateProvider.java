/*
 * Answers scope questions by passing each one to an MDFScopeCache kept per thread, so each thread
 * lazily gets its own cache built from the same scope root provider. Instances come only from the
 * two static builders. buildWithActivatedScopeCache activates the cache of the calling thread
 * only; other threads start from a newly built cache.
 */
package vi.mdf.nodsl.modeling.util.scope.state;

import aquintos.mdf.scope.IScopeRootProvider;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.scope.MDFScopeCache;

/**
 * {@link IScopeStateProvider} which actually calculates the scope state.
 */
public class CalculatingScopeStateProvider extends AbstractScopeStateProvider {

  private CalculatingScopeStateProvider(final IScopeRootProvider scopeRootProvider) {
    super();
    // The anonymous ThreadLocal captures scopeRootProvider, so each thread's first get() builds
    // its cache from that provider.
    this._scopeCache = new ThreadLocal<MDFScopeCache>() {
      @Override
      protected MDFScopeCache initialValue() {
        return new MDFScopeCache(scopeRootProvider);
      }
    };
  }

  /**
   * This null initializer runs before the constructor body, so the constructor's assignment is the
   * value that remains.
   */
  private ThreadLocal<MDFScopeCache> _scopeCache = null;

  @Override
  public boolean isInScope(MDFObject mdfObject) {
    return _scopeCache.get().isInScope(mdfObject);
  }

  @Override
  public boolean isOutOfScopeNavigable(MDFObject mdfObject) {
    return _scopeCache.get().isOutOfScopeNavigable(mdfObject);
  }

  @Override
  public boolean isInScopeBoundary(MDFObject mdfObject) {
    return _scopeCache.get().isInScopeBoundary(mdfObject);
  }

  /**
   * Acts only on the calling thread's cache.
   */
  public MDFAutoCloseable execWithScopeCacheEnabled() {
    return _scopeCache.get().execWithScopeCacheEnabled();
  }

  /**
   * Builds an uninitialized (e.g. empty) {@link CalculatingScopeStateProvider}.
   *
   * @return The {@link CalculatingScopeStateProvider}.
   */
  public static CalculatingScopeStateProvider build(IScopeRootProvider scopeRootProvider) {
    CalculatingScopeStateProvider result = new CalculatingScopeStateProvider(scopeRootProvider);
    return result;
  }

  /**
   * Builds a {@link CalculatingScopeStateProvider} with an activated scope cache.
   *
   * @return The {@link CalculatingScopeStateProvider}.
   */
  public static CalculatingScopeStateProvider buildWithActivatedScopeCache(IScopeRootProvider scopeRootProvider) {
    CalculatingScopeStateProvider result = build(scopeRootProvider);
    result._scopeCache.get().activateScopeCache();
    return result;
  }
}
