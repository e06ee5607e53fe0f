// Stand-in for the platform API type aquintos.utilities.streams.Streams, written from its callers in this plug-in.
package aquintos.utilities.streams;

import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Stream;

public final class Streams {
	private Streams() {
	}

	/** @return the elements of the collection that are instances of the class, cast to it */
	public static <T> Stream<T> filterCast(Collection<?> collection, Class<T> clazz) {
		return collection.stream().filter(clazz::isInstance).map(clazz::cast);
	}

	/** @return the start element and its successors, up to (without) the first null successor */
	public static <T> Stream<T> pathStream(T start, Function<? super T, ? extends T> next) {
		return Stream.<T>iterate(start, element -> element != null, next::apply);
	}
}
