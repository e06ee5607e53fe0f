// Stand-in for the platform API type aquintos.utilities.collections.AbstractMultiValueMap, written from its callers in this plug-in.
package aquintos.utilities.collections;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map from keys to collections (of type C) of values. A key is present while it has at least one value.
 * Key order is insertion order.
 */
public abstract class AbstractMultiValueMap<K, V, C extends Collection<V>> implements IMultiValueMap<K, V> {
	private final Map<K, C> _map;
	private final boolean _unmodifiable;

	protected AbstractMultiValueMap() {
		this(new LinkedHashMap<>(), false);
	}

	/** Creates a map on the given storage (used for unmodifiable views). */
	protected AbstractMultiValueMap(Map<K, C> storage, boolean unmodifiable) {
		_map = storage;
		_unmodifiable = unmodifiable;
	}

	/** @return a new, empty value collection */
	protected abstract C createCollection();

	/** @return an unmodifiable view of the value collection */
	protected abstract C unmodifiableCollection(C values);

	/** @return a map of the same kind on the given storage */
	protected abstract AbstractMultiValueMap<K, V, C> createView(Map<K, C> storage, boolean unmodifiable);

	@Override
	public boolean put(K key, V value) {
		checkModifiable();
		C values = _map.get(key);
		if (values == null) {
			values = createCollection();
			_map.put(key, values);
		}
		return values.add(value);
	}

	@Override
	public C get(K key) {
		C values = _map.get(key);
		return values == null || !_unmodifiable ? values : unmodifiableCollection(values);
	}

	@Override
	public boolean containsKey(K key) {
		return _map.containsKey(key);
	}

	/** Removes the key with all its values. @return the removed values, or null */
	public C remove(K key) {
		checkModifiable();
		return _map.remove(key);
	}

	/** Removes the value from the values of the key (and the key if it has no values left). */
	public boolean remove(K key, V value) {
		checkModifiable();
		C values = _map.get(key);
		if (values == null) {
			return false;
		}
		boolean removed = values.remove(value);
		if (values.isEmpty()) {
			_map.remove(key);
		}
		return removed;
	}

	public void clear() {
		checkModifiable();
		_map.clear();
	}

	/** @return the entries; changeable (and backed by this map) unless this map is unmodifiable */
	public Set<Map.Entry<K, C>> entrySet() {
		if (!_unmodifiable) {
			return _map.entrySet();
		}
		Set<Map.Entry<K, C>> entries = new LinkedHashSet<>();
		for (Map.Entry<K, C> entry : _map.entrySet()) {
			entries.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), unmodifiableCollection(entry.getValue())));
		}
		return Collections.unmodifiableSet(entries);
	}

	@Override
	public Set<K> keySet() {
		return _unmodifiable ? Collections.unmodifiableSet(_map.keySet()) : _map.keySet();
	}

	@Override
	public boolean isEmpty() {
		return _map.isEmpty();
	}

	public int size() {
		return _map.size();
	}

	/** @return an unmodifiable view of this map */
	public AbstractMultiValueMap<K, V, C> toUnmodifiable() {
		return _unmodifiable ? this : createView(_map, true);
	}

	private void checkModifiable() {
		if (_unmodifiable) {
			throw new UnsupportedOperationException("unmodifiable multi value map");
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AbstractMultiValueMap && _map.equals(((AbstractMultiValueMap<?, ?, ?>) obj)._map);
	}

	@Override
	public int hashCode() {
		return _map.hashCode();
	}

	@Override
	public String toString() {
		return _map.toString();
	}
}
