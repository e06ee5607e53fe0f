// Stand-in for the platform API type aquintos.utilities.collections.Generifier, written from its callers in this plug-in.
package aquintos.utilities.collections;

import java.util.List;

/** Typed views of raw (JMI) lists. */
public final class Generifier {
	private Generifier() {
	}

	/** @return the list typed, after checking that every element is an instance of the class (or null) */
	public static <T> List<T> cast(Class<T> elementClass, List<?> list) {
		if (list != null) {
			for (Object element : list) {
				if (element != null && !elementClass.isInstance(element)) {
					throw new ClassCastException(element.getClass().getName() + " is no " + elementClass.getName());
				}
			}
		}
		return cast(list);
	}

	/** @return the list typed, unchecked */
	@SuppressWarnings("unchecked")
	public static <T> List<T> cast(List<?> list) {
		return (List<T>) list;
	}
}
