// Stand-in for the platform API type aquintos.utilities.ObjectUtils, written from its callers in this plug-in.
package aquintos.utilities;

import java.util.Objects;

public final class ObjectUtils {
	private ObjectUtils() {
	}

	/** Null-safe equality: two nulls are equal. */
	public static boolean equalsSafely(Object o1, Object o2) {
		return Objects.equals(o1, o2);
	}
}
