// Stand-in for the platform API type aquintos.utilities.status.MultiResultStatus, written from its callers in this plug-in.
package aquintos.utilities.status;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

import vi.status.nodsl.base.IResultStatus;

/** A {@link MultiStatus} carrying a result value; its severity is the highest of its own and its children's. */
public class MultiResultStatus<T> extends MultiStatus implements IResultStatus<T> {
	private final T _result;

	public MultiResultStatus(String pluginId, int code, String message, Throwable exception, T result) {
		super(pluginId == null || pluginId.isEmpty() ? ResultStatus.PLUGIN_ID : pluginId, code, message, exception);
		_result = result;
	}

	@Override
	public T getResult() {
		return _result;
	}

	/** @return a multi status with severity, message and exception (and children) of the given status */
	public static <T> MultiResultStatus<T> create(IStatus status, T result) {
		MultiResultStatus<T> multiStatus = new MultiResultStatus<>(ResultStatus.pluginOf(status), status.getCode(),
			status.getMessage(), status.getException(), result);
		multiStatus.setSeverity(status.getSeverity());
		if (status.isMultiStatus()) {
			for (IStatus child : status.getChildren()) {
				multiStatus.add(child);
			}
		}
		return multiStatus;
	}

	/** @return an OK multi status with the given message; children added later raise its severity */
	public static <T> MultiResultStatus<T> create(String message, T result) {
		return new MultiResultStatus<>(ResultStatus.PLUGIN_ID, OK, message, null, result);
	}

	public static <T> MultiResultStatus<T> createError(T result, String message, Throwable exception) {
		MultiResultStatus<T> multiStatus = new MultiResultStatus<>(ResultStatus.PLUGIN_ID, OK, message, exception, result);
		multiStatus.setSeverity(ERROR);
		return multiStatus;
	}
}
