// Stand-in for the platform API type aquintos.mdf.exception.DynamicLoadException, written from its callers in this plug-in.
package aquintos.mdf.exception;

import org.eclipse.core.runtime.IStatus;

/** Thrown when dynamically loading model parts fails; carries the failure status. */
public class DynamicLoadException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final IStatus _status;

	public DynamicLoadException(IStatus status) {
		super(status.getMessage(), status.getException());
		_status = status;
	}

	public IStatus getStatus() {
		return _status;
	}
}
