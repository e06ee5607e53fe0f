/*
 * Looks up localized strings in a resource bundle named after this class. When the bundle cannot
 * be loaded, a stub bundle whose lookups return null is used, so every later lookup raises
 * MissingResourceException. getString then logs a warning naming the calling stack frame and
 * returns the key itself. The variadic overload formats the result with MessageFormat, so a
 * missing key is used as the pattern.
 */
package vi.mdf.nodsl.modeling.util.binarydelta.replace;

import aquintos.log.Log;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages {

    private static final ResourceBundle RESOURCE_BUNDLE;

    static {
        ResourceBundle resourceBundle = null;
        try {
            resourceBundle = ResourceBundle.getBundle( Messages.class.getName() );
        } catch( MissingResourceException e ) {
            // Stub bundle so that RESOURCE_BUNDLE is never null; its lookups end in
            // MissingResourceException, which getString handles.
            resourceBundle = new ResourceBundle() {
                @Override
                protected Object handleGetObject( final String key ) {
                    return null;
                }
                @Override
                public Enumeration<String> getKeys() {
                    return null;
                }
            };
            Log.logException(
                new StringBuilder("unable to open resource bundle ").append(Messages.class.getName()).toString(), //$NON-NLS-1$
                e
            );
        }
        RESOURCE_BUNDLE = resourceBundle;
    }

    private Messages() {
        super();
    }

    public static String getString( final String key ) {
        try {
            return RESOURCE_BUNDLE.getString( key );
        } catch( MissingResourceException e ) {
            // Finds the first frame from index 1 on that is outside Messages, to show who asked
            // for the key; if only Messages frames follow, the last frame is logged, and a
            // one-frame trace leaves it null.
            StackTraceElement stackTraceElement = null;
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            if( stackTrace.length > 0 ) {
                for( int i = 1; i < stackTrace.length; ++i ) {
                    stackTraceElement = stackTrace[i];
                    if( !stackTraceElement.getClassName().equals( Messages.class.getCanonicalName() ) ) break;
                }
            }
            Log.warning(
                new StringBuilder("missing entry for key \"").append(key).append("\" in resource bundle ") //$NON-NLS-1$ //$NON-NLS-2$
                .append(Messages.class.getName()).append("\n\t") //$NON-NLS-1$
                .append(stackTraceElement).toString()
            );
            // The key is returned as text, so a missing entry shows its key instead of failing.
            return key;
        }
    }

    public static String getString(
        final String key, 
        final Object... arguments
    ) {
        // With a missing key, the key itself is the pattern, e.g. key "x {0}" with argument 5
        // gives "x 5".
        return MessageFormat.format( 
            getString( key ), 
            arguments
        );
    }
}
