// Stand-in for the platform API type aquintos.utilities.collections.MultiValueMap, written from its callers in this plug-in.
package aquintos.utilities.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A multi value map keeping the values of a key in a list (duplicates allowed). */
public class MultiValueMap<K, V> extends AbstractMultiValueMap<K, V, List<V>> {

	public MultiValueMap() {
		super();
	}

	private MultiValueMap(Map<K, List<V>> storage, boolean unmodifiable) {
		super(storage, unmodifiable);
	}

	@Override
	protected List<V> createCollection() {
		return new ArrayList<>();
	}

	@Override
	protected List<V> unmodifiableCollection(List<V> values) {
		return Collections.unmodifiableList(values);
	}

	@Override
	protected AbstractMultiValueMap<K, V, List<V>> createView(Map<K, List<V>> storage, boolean unmodifiable) {
		return new MultiValueMap<>(storage, unmodifiable);
	}
}
