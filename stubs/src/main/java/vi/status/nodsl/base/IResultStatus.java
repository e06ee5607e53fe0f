// Stand-in for the platform API type vi.status.nodsl.base.IResultStatus, written from its callers in this plug-in.
package vi.status.nodsl.base;

import org.eclipse.core.runtime.IStatus;

/** An {@link IStatus} that carries a result value. */
public interface IResultStatus<T> extends IStatus {
	T getResult();
}
