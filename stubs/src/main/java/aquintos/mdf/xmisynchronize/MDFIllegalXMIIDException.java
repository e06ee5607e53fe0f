// Stand-in for the platform API type aquintos.mdf.xmisynchronize.MDFIllegalXMIIDException, written from its callers in this plug-in.
package aquintos.mdf.xmisynchronize;

public class MDFIllegalXMIIDException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public MDFIllegalXMIIDException(String message) {
		super(message);
	}
}
