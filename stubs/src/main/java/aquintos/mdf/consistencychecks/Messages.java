// Stand-in for the platform API type aquintos.mdf.consistencychecks.Messages, written from its callers in this plug-in.
package aquintos.mdf.consistencychecks;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The message bundle of the platform's consistency check package (aquintos/mdf/consistencychecks/messages.properties). */
public final class Messages {

	private static final String BUNDLE_NAME = "aquintos.mdf.consistencychecks.messages"; //$NON-NLS-1$

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
