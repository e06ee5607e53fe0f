// Stand-in for the platform API type javax.jmi.reflect.CompositionCycleException, written from its callers in this plug-in.
package javax.jmi.reflect;

public class CompositionCycleException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public CompositionCycleException() {}
	public CompositionCycleException(String message) { super(message); }
	public CompositionCycleException(String message, Throwable cause) { super(message, cause); }
	public CompositionCycleException(Throwable cause) { super(cause); }
}
