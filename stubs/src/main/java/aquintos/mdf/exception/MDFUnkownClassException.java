// Stand-in for the platform API type aquintos.mdf.exception.MDFUnkownClassException, written from its callers in this plug-in.
package aquintos.mdf.exception;

public class MDFUnkownClassException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
