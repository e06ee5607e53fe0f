// Stand-in for the platform API type aquintos.utilities.timing.Profile, written from its callers in this plug-in.
package aquintos.utilities.timing;

/** Profiling switches. */
public final class Profile {
	/** Debug output; on with the system property {@code aquintos.profile.debug=true}. */
	public static boolean DEBUG = Boolean.getBoolean("aquintos.profile.debug");

	private Profile() {
	}
}
