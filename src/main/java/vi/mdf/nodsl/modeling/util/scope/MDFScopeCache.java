/*
 * Memoizes three scope checks per object, keyed by UUID, while caching is enabled, and otherwise
 * computes each check afresh. Each check delegates to a scope utility with the active scope roots,
 * which are also fetched once and reused during an enabled period. execWithScopeCacheEnabled opens
 * such a period and its close discards all entries and the cached roots, so results do not carry
 * into the next period; activateScopeCache enables caching without any reset.
 */
package vi.mdf.nodsl.modeling.util.scope;

import aquintos.mdf.scope.ActiveScopeRoots;
import aquintos.mdf.scope.IScopeRootProvider;

import java.util.HashMap;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;

/**
 * Caches scope computations per object while the cache is enabled.
 */
public class MDFScopeCache
{
  private static class ScopeCacheEntry
  {
    /**
     * Null means not yet computed; each flag is filled independently the first time its own check
     * runs for the object.
     */
    private Boolean _inScope;
    private Boolean _inScopeBoundary;
    private Boolean _navigable;
  }

  private IScopeRootProvider _scopeRootProvider;

  private ActiveScopeRoots _activeScopeRoots;

  public MDFScopeCache(IScopeRootProvider scopeRootProvider)
  {
    this._scopeRootProvider = scopeRootProvider;
  }

  /**
   * activates the cache and returns a handle that disables and clears it on close
   */
  public MDFAutoCloseable execWithScopeCacheEnabled()
  {
    return new MDFAutoCloseable()
    {

      /**
       * Activates the scope cache
       */
      {
        // Instance initializer: caching turns on as soon as the handle is created, that is when
        // execWithScopeCacheEnabled is called.
        MDFScopeCache.this._cacheEnabled = true;
      }

      @Override
      public void close()
      {
        // delete scope cache
        MDFScopeCache.this._cacheEnabled = false;
        MDFScopeCache.this._cache = new HashMap<>();
        // Dropping the roots makes the next enabled period fetch them again from the provider.
        MDFScopeCache.this._activeScopeRoots = null;
      }
    };
  }

  private HashMap<String, ScopeCacheEntry> _cache = new HashMap<>();

  private boolean _cacheEnabled = false;

  public boolean isInScope(MDFObject object)
  {
    if (!this._cacheEnabled)
    {
      return internalIsInScope(object);
    }

    ScopeCacheEntry cacheEntry = getCacheEntry(object);

    if (cacheEntry._inScope != null)
    {
      return cacheEntry._inScope;
    }

    cacheEntry._inScope = internalIsInScope(object);
    return cacheEntry._inScope;
  }

  private ActiveScopeRoots getActiveScopeRoots()
  {
    if (this._cacheEnabled)
    {
      if (this._activeScopeRoots == null)
      {
        // Fetched lazily on first use within an enabled period and reused until close.
        this._activeScopeRoots = this._scopeRootProvider.getActiveScopeRootXmiids();
      }
      return this._activeScopeRoots;
    }
    return this._scopeRootProvider.getActiveScopeRootXmiids();
  }

  public boolean isInScopeBoundary(MDFObject object)
  {
    if (!this._cacheEnabled)
    {
      return internalIsInScopeBoundary(object);
    }

    ScopeCacheEntry cacheEntry = getCacheEntry(object);
    if (cacheEntry._inScopeBoundary != null)
    {
      return cacheEntry._inScopeBoundary;
    }

    cacheEntry._inScopeBoundary = internalIsInScopeBoundary(object);
    return cacheEntry._inScopeBoundary;
  }

  public boolean isOutOfScopeNavigable(MDFObject object)
  {
    if (!this._cacheEnabled)
    {
      return internalIsOutOfScopeNavigable(object);
    }

    ScopeCacheEntry cacheEntry = getCacheEntry(object);
    if (cacheEntry._navigable != null)
    {
      return cacheEntry._navigable;
    }

    cacheEntry._navigable = internalIsOutOfScopeNavigable(object);
    return cacheEntry._navigable;
  }

  protected boolean internalIsOutOfScopeNavigable(MDFObject object)
  {
    return MDFScopeUtil.isOutOfScopeNavigable(object, getActiveScopeRoots());
  }

  protected boolean internalIsInScopeBoundary(MDFObject object)
  {
    return ScopeBoundaryCalculator.isInScopeBoundary(object, getActiveScopeRoots());
  }

  protected boolean internalIsInScope(MDFObject object)
  {
    return MDFScopeUtil.isInScope(object, getActiveScopeRoots());
  }

  private ScopeCacheEntry getCacheEntry(MDFObject object)
  {
    // Entries are keyed by UUID, so distinct object instances with the same UUID share cached
    // results.
    String uuid = object.getUUID();
    ScopeCacheEntry cacheEntry = this._cache.get(uuid);
    if (cacheEntry == null)
    {
      cacheEntry = new ScopeCacheEntry();
      this._cache.put(object.getUUID(), cacheEntry);
    }

    return cacheEntry;
  }

  public void activateScopeCache()
  {
    // Nothing here clears the cache later; entries stay until a handle from
    // execWithScopeCacheEnabled is closed.
    this._cacheEnabled = true;
  }

}
