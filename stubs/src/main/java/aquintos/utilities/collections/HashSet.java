// Stand-in for the platform API type aquintos.utilities.collections.HashSet, written from its callers in this plug-in.
package aquintos.utilities.collections;

import java.util.Collection;

/** The platform's hash set; here a plain {@link java.util.HashSet}. */
public class HashSet<T> extends java.util.HashSet<T> {
	private static final long serialVersionUID = 1L;

	public HashSet() {
		super();
	}

	public HashSet(int initialCapacity) {
		super(initialCapacity);
	}

	public HashSet(Collection<? extends T> collection) {
		super(collection);
	}
}
