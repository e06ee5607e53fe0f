// Stand-in for the platform API type javax.jmi.reflect.OutOfBoundsException, written from its callers in this plug-in.
package javax.jmi.reflect;

public class OutOfBoundsException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public OutOfBoundsException() {}
	public OutOfBoundsException(String message) { super(message); }
	public OutOfBoundsException(String message, Throwable cause) { super(message, cause); }
	public OutOfBoundsException(Throwable cause) { super(cause); }
}
