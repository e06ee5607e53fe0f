// Stand-in for the platform API type aquintos.uuid.ComposedUUIDCache, written from its callers in this plug-in.
package aquintos.uuid;

import java.util.LinkedHashMap;
import java.util.Map;

/** Caches parsed composed UUIDs (the most recently used ones). */
public final class ComposedUUIDCache {
	private static final int MAX_ENTRIES = 10_000;

	private static final Map<String, ComposedUUID> CACHE = new LinkedHashMap<String, ComposedUUID>(256, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, ComposedUUID> eldest) {
			return size() > MAX_ENTRIES;
		}
	};

	private ComposedUUIDCache() {
	}

	/** @return the parsed UUID (a copy the caller may change), null for null */
	public static ComposedUUID getComposedUUID(String uuid) {
		if (uuid == null) {
			return null;
		}
		ComposedUUID composed;
		synchronized (CACHE) {
			composed = CACHE.get(uuid);
			if (composed == null) {
				composed = ComposedUUIDParser.parseComposedUUID(uuid);
				CACHE.put(uuid, composed);
			}
		}
		return composed.clone();
	}
}
