// Stand-in for the platform API type aquintos.mdf.xmisynchronize.MDFXMIWriterRuntimeException, written from its callers in this plug-in.
package aquintos.mdf.xmisynchronize;

public class MDFXMIWriterRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public MDFXMIWriterRuntimeException(Throwable cause) {
		super(cause);
	}
}
