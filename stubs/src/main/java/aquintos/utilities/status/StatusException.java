// Stand-in for the platform API type aquintos.utilities.status.StatusException, written from its callers in this plug-in.
package aquintos.utilities.status;

import org.eclipse.core.runtime.IStatus;

/** A checked exception carrying a status (like CoreException). */
public class StatusException extends Exception {
	private static final long serialVersionUID = 1L;

	private final transient IStatus _status;

	public StatusException(IStatus status) {
		super(status == null ? null : status.getMessage(), status == null ? null : status.getException());
		_status = status;
	}

	public IStatus getStatus() {
		return _status;
	}
}
