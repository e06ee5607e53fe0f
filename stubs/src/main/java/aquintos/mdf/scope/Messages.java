// Stand-in for the platform API type aquintos.mdf.scope.Messages, written from its callers in this plug-in.
package aquintos.mdf.scope;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The message bundle of the platform's scope package (aquintos/mdf/scope/messages.properties). */
public final class Messages {

	private static final String BUNDLE_NAME = "aquintos.mdf.scope.messages"; //$NON-NLS-1$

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
