// Stand-in for the platform API type aquintos.utilities.collections.CollectionConverter, written from its callers in this plug-in.
package aquintos.utilities.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Converts a collection of objects into the collection of their identifiers (in iteration order). */
public class CollectionConverter<T, I> {
	private final Collection<T> _source;
	private final IIdentifierProvider<T, I> _identifierProvider;

	public CollectionConverter(Collection<T> source, IIdentifierProvider<T, I> identifierProvider) {
		_source = source;
		_identifierProvider = identifierProvider;
	}

	public Collection<I> convert() {
		List<I> identifiers = new ArrayList<>(_source == null ? 0 : _source.size());
		if (_source != null) {
			for (T object : _source) {
				identifiers.add(_identifierProvider.getIdentifier(object));
			}
		}
		return identifiers;
	}
}
