// Stand-in for the platform API type aquintos.authentication.CustomDataConstants, written from its callers in this plug-in.
package aquintos.authentication;

/** Keys of the custom data of a login. */
public enum CustomDataConstants {
	SID("SID");

	private final String _key;

	CustomDataConstants(String key) {
		_key = key;
	}

	public String getKey() {
		return _key;
	}
}
