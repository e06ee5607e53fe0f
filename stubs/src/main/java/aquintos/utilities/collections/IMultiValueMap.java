// Stand-in for the platform API type aquintos.utilities.collections.IMultiValueMap, written from its callers in this plug-in.
package aquintos.utilities.collections;

import java.util.Collection;
import java.util.Set;

/** A map from keys to collections of values. */
public interface IMultiValueMap<K, V> {
	/** Adds the value to the values of the key. @return true if the values changed */
	boolean put(K key, V value);

	/** @return the values of the key, or null if the key has none */
	Collection<V> get(K key);

	boolean containsKey(K key);

	Set<K> keySet();

	boolean isEmpty();

	/** @return an empty map that cannot be changed */
	static <K, V> IMultiValueMap<K, V> empty() {
		return new MultiValueSetMap<K, V>().toUnmodifiable();
	}
}
