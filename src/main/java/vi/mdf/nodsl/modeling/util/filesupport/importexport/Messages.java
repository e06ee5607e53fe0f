/*
 * Looks up strings in the resource bundle named after this class and can format them with
 * MessageFormat arguments. A missing key or a missing bundle yields the key itself, and a missing
 * key also logs a warning naming the first caller outside this class.
 */
package vi.mdf.nodsl.modeling.util.filesupport.importexport;

import aquintos.log.Log;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages
{
	private static final ResourceBundle RESOURCE_BUNDLE;

	static
	{
		ResourceBundle resourceBundle = null;
		try
		{
			resourceBundle = ResourceBundle.getBundle(Messages.class.getName());
		}
		catch (MissingResourceException e)
		{
			// This fallback bundle has no entries, so every later lookup ends in the missing-key
			// path and returns the key.
			resourceBundle = new ResourceBundle()
			{
				@Override
				protected Object handleGetObject(String key)
				{
					return null;
				}

				@Override
				public Enumeration<String> getKeys()
				{
					return null;
				}
			};

			Log.logException("unable to open resource bundle " + Messages.class.getName(), e);
		}

		RESOURCE_BUNDLE = resourceBundle;
	}

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			StackTraceElement stackTraceElement = null;
			final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			if (stackTrace.length > 0)
			{
				// Index 0 is the getStackTrace frame itself, so the scan starts at 1 and stops at
				// the first frame outside this class.
				for (int i = 1; i < stackTrace.length; ++i)
				{
					stackTraceElement = stackTrace[i];
					if (!stackTraceElement.getClassName().equals(Messages.class.getCanonicalName()))
					{
						break;
					}
				}
			}
			Log.warning("missing entry for key \"" + key + "\" in resource bundle " + Messages.class.getName() + "\n" + "\t" + stackTraceElement);
			return key;
		}
	}

	public static String getString(String key, Object... arguments)
	{
		// With a missing key, the key itself serves as the pattern.
		return MessageFormat.format(getString(key), arguments);
	}
}
