package vi.mdf.nodsl.modeling.util.consistencycheck;

import aquintos.log.Log;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * {@link ResourceBundle} utility for getting localized messages.
 * 
 * @see MessageFormat
 * @see ResourceBundle
 */
public final class Messages
{
	/**
	 * {@link ResourceBundle} containing localized messages based on the bundle named after this class.
	 * If the bundle cannot be found, an empty bundle is used instead.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE;

	/**
	 * The bundle is resolved once, at class load. If it is missing, the error is logged and an
	 * empty bundle is used, so the class still loads and every lookup falls back to its key.
	 */
	static
	{
		// create resource bundle
		ResourceBundle resourceBundle = null;
		try
		{
			resourceBundle = ResourceBundle.getBundle(Messages.class.getName());
		}
		catch (MissingResourceException e)
		{
			// When handleGetObject returns null, ResourceBundle.getString throws
			// MissingResourceException, and getString below turns that into the key itself.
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

			Log.logException("unable to open resource bundle " + Messages.class.getName(), e); //$NON-NLS-1$
		}

		RESOURCE_BUNDLE = resourceBundle;
	}

	// not to be instantiated
	private Messages()
	{}

	/**
	 * Fetches the string localized according to the current locale for the given <code>key</code>.
	 * 
	 * @param key of the string to be fetched
	 * 
	 * @return message string of the <code>key</code> or <code>key</code> if none has been found.
	 * 
	 * @throws NullPointerException if <code><b>key</b></code><code> == null</code> 
	 */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// log message and fall back to key as message
			Log.warning("missing entry for key \"" + key + "\" in resource bundle " + Messages.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$

			return key;
		}
	}

	/**
	 * Same as {@link #getString(String)} and subsequent application of {@link MessageFormat#format(String, Object...)}
	 * using the <code>arguments</code>.
	 * 
	 * @param key of the string to be formatted and fetched
	 * @param arguments to be passed to {@link MessageFormat#format(String, Object...)}
	 * 
	 * @return formatted message string of the <code>key</code> or <code>key</code> if none has been found.
	 * 
	 * @throws NullPointerException if <code><b>key</b></code><code> == null</code> 
	 */
	public static String getString(String key, Object... arguments)
	{
		// If the key is missing, the key itself becomes the MessageFormat pattern, so any quotes
		// or braces in it are read as pattern syntax.
		return MessageFormat.format(getString(key), arguments);
	}
}
