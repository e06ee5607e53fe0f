// Stand-in for the platform API type aquintos.utilities.caching.TempCacheRegistry, written from its callers in this plug-in.
package aquintos.utilities.caching;

import java.util.HashMap;
import java.util.Map;

/**
 * Temporary caches of the current thread, registered by name for the duration of a run
 * ({@link #execWithRegisteredCache(String, Class)} in a try-with-resources block). Code that may run inside such a
 * run asks {@link #getCache(String)} and works without a cache when it gets null.
 */
public final class TempCacheRegistry {
	private static final TempCacheRegistry INSTANCE = new TempCacheRegistry();

	private final ThreadLocal<Map<String, Object>> _caches = ThreadLocal.withInitial(HashMap::new);

	private TempCacheRegistry() {
	}

	public static TempCacheRegistry getInstance() {
		return INSTANCE;
	}

	/** @return the cache registered under the name in the current thread, or null */
	public Object getCache(String name) {
		return _caches.get().get(name);
	}

	/**
	 * Registers a new instance of the cache class (created with its public no-argument constructor) under the name
	 * in the current thread, until the returned run state is closed. If a cache of that name is already registered,
	 * it is kept and closing the run state leaves it in place.
	 */
	public static RunState execWithRegisteredCache(String name, Class<?> cacheClass) {
		Map<String, Object> caches = INSTANCE._caches.get();
		if (caches.containsKey(name)) {
			return new RunState(name, false);
		}
		Object cache;
		try {
			cache = cacheClass.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create a cache of " + cacheClass.getName(), e);
		}
		caches.put(name, cache);
		return new RunState(name, true);
	}

	/** The registration of a temporary cache; closing it ends the registration. */
	public static final class RunState implements AutoCloseable {
		private final String _name;
		private boolean _registered;

		private RunState(String name, boolean registered) {
			_name = name;
			_registered = registered;
		}

		@Override
		public void close() {
			if (_registered) {
				_registered = false;
				INSTANCE._caches.get().remove(_name);
			}
		}
	}
}
