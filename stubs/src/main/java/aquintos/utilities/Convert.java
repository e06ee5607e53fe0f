// Stand-in for the platform API type aquintos.utilities.Convert, written from its callers in this plug-in.
package aquintos.utilities;

public final class Convert {
	private Convert() {
	}

	/** @return the text of the value, "" for null */
	public static String toString(Object value) {
		return value == null ? "" : value.toString();
	}
}
