// Stand-in for the platform API type aquintos.mdf.xmisynchronize.MDFXMIWriterException, written from its callers in this plug-in.
package aquintos.mdf.xmisynchronize;

public class MDFXMIWriterException extends Exception {
	private static final long serialVersionUID = 1L;

	public MDFXMIWriterException(String message) {
		super(message);
	}

	public MDFXMIWriterException(String message, Throwable cause) {
		super(message, cause);
	}
}
