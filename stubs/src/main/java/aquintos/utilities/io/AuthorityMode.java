// Stand-in for the platform API type aquintos.utilities.io.AuthorityMode, written from its callers in this plug-in.
package aquintos.utilities.io;

/** How authority restrictions apply while reading a model. */
public enum AuthorityMode {
	/** no authority checks */
	DISABLED,
	/** restricted artifacts are skipped, reading goes on */
	ENABLED_CONTINUE_ON_RESTRICTION
}
