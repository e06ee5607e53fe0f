// Stand-in for the platform API type aquintos.mdf.xmisynchronize.MDFXMIInterruptException, written from its callers in this plug-in.
package aquintos.mdf.xmisynchronize;

public class MDFXMIInterruptException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public MDFXMIInterruptException(String message) {
		super(message);
	}
}
