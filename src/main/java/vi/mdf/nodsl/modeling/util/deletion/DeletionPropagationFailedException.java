package vi.mdf.nodsl.modeling.util.deletion;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Exception thrown if the deletion propagation cannot be computed.
 * 
 */
public class DeletionPropagationFailedException extends RuntimeException {

    private static final long serialVersionUID = 174868411979496993L;

    /**
     * Stays null when the no-argument or (message, cause) constructor is used.
     */
    private MDFObject _protectedObject;

    public DeletionPropagationFailedException() {
        super();
    }

    /**
     * Creates a new instance of DeletionPropagationFailedException.
     * 
     * @param theProtectedObject
     *            the object that caused this Exception
     */
    public DeletionPropagationFailedException(MDFObject theProtectedObject) {
        // The message is looked up again from the resource bundle on every construction.
        this(getExceptionMessage(), theProtectedObject);
    }

    /**
     * Creates a new instance of DeletionPropagationFailedException.
     * 
     * @param message
     *            human readable description of the exception
     * @param theProtectedObject
     *            the object that caused this Exception
     */
    public DeletionPropagationFailedException(String message, MDFObject theProtectedObject) {
        super(message);
        _protectedObject = theProtectedObject;
    }

    public DeletionPropagationFailedException(Throwable cause, MDFObject theProtectedObject) {
        // With only a cause, the message becomes the cause's toString(), not the localized
        // rejection text.
        super(cause);
        _protectedObject = theProtectedObject;
    }

    public DeletionPropagationFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @return the object that originally protected the deletion.
     */
    public MDFObject getProtectedObject() {
        return _protectedObject;
    }

    public static String getExceptionMessage() {
        return Messages.getString("DeletionPropagationFailedException.propagationRejectedMessage"); //$NON-NLS-1$
    }
}
