// Stand-in for the platform API type aquintos.mdf.exception.InvisibleContextReuseException, written from its callers in this plug-in.
package aquintos.mdf.exception;

import ru.novosoft.mdf.ext.MDFObject;

/** Thrown when an element with an invisible reuse in its context is to be moved. */
public class InvisibleContextReuseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvisibleContextReuseException(MDFObject element) {
		super("Element has an invisible reuse in its context: " + element);
	}
}
