// Stand-in for the platform API type aquintos.mdf.exception.GIllegalCopyTransferException, written from its callers in this plug-in.
package aquintos.mdf.exception;

public class GIllegalCopyTransferException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
