// Stand-in for the platform API type aquintos.mdf.xmisynchronize.MDFXMIReaderException, written from its callers in this plug-in.
package aquintos.mdf.xmisynchronize;

public class MDFXMIReaderException extends Exception {
	private static final long serialVersionUID = 1L;

	public MDFXMIReaderException(String message) {
		super(message);
	}

	public MDFXMIReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
