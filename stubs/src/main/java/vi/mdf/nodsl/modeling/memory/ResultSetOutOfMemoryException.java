// Stand-in for the platform API type vi.mdf.nodsl.modeling.memory.ResultSetOutOfMemoryException, written from its callers in this plug-in.
package vi.mdf.nodsl.modeling.memory;

public class ResultSetOutOfMemoryException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ResultSetOutOfMemoryException(String message) {
		super(message);
	}
}
