// Stand-in for the platform API type aquintos.utilities.collections.MultiValueSetMap, written from its callers in this plug-in.
package aquintos.utilities.collections;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A multi value map keeping the values of a key in a set (insertion order). */
public class MultiValueSetMap<K, V> extends AbstractMultiValueMap<K, V, Set<V>> {

	public MultiValueSetMap() {
		super();
	}

	private MultiValueSetMap(Map<K, Set<V>> storage, boolean unmodifiable) {
		super(storage, unmodifiable);
	}

	@Override
	protected Set<V> createCollection() {
		return new LinkedHashSet<>();
	}

	@Override
	protected Set<V> unmodifiableCollection(Set<V> values) {
		return Collections.unmodifiableSet(values);
	}

	@Override
	protected AbstractMultiValueMap<K, V, Set<V>> createView(Map<K, Set<V>> storage, boolean unmodifiable) {
		return new MultiValueSetMap<>(storage, unmodifiable);
	}
}
