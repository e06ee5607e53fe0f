// Stand-in for the platform API type aquintos.mdf.modification.Messages, written from its callers in this plug-in.
package aquintos.mdf.modification;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The message bundle of the platform's modification package (aquintos/mdf/modification/messages.properties). */
public final class Messages {

	private static final String BUNDLE_NAME = "aquintos.mdf.modification.messages"; //$NON-NLS-1$

	private Messages() {
	}

	public static String getString(String key, Object... arguments) {
		String pattern;
		try {
			pattern = ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
		return arguments.length == 0 ? pattern : MessageFormat.format(pattern, arguments);
	}
}
