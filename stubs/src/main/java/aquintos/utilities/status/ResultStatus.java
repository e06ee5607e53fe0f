// Stand-in for the platform API type aquintos.utilities.status.ResultStatus, written from its callers in this plug-in.
package aquintos.utilities.status;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import vi.status.nodsl.base.IResultStatus;

/** A plain {@link Status} carrying a result value. */
public class ResultStatus<T> extends Status implements IResultStatus<T> {
	static final String PLUGIN_ID = "aquintos.utilities";

	private final T _result;

	/** Copies severity, plug-in, code, message and exception of the given status; no result. */
	public ResultStatus(IStatus status) {
		this(status, null);
	}

	/** Copies severity, plug-in, code, message and exception of the given status. */
	public ResultStatus(IStatus status, T result) {
		this(status.getSeverity(), pluginOf(status), status.getCode(), status.getMessage(), status.getException(), result);
	}

	public ResultStatus(int severity, String pluginId, T result) {
		this(severity, pluginId, OK, "", null, result);
	}

	public ResultStatus(int severity, String pluginId, String message, Throwable exception, T result) {
		this(severity, pluginId, OK, message, exception, result);
	}

	private ResultStatus(int severity, String pluginId, int code, String message, Throwable exception, T result) {
		super(severity, pluginId == null || pluginId.isEmpty() ? PLUGIN_ID : pluginId, code, message, exception);
		_result = result;
	}

	@Override
	public T getResult() {
		return _result;
	}

	public static <T> ResultStatus<T> createOK() {
		return createOK(null);
	}

	public static <T> ResultStatus<T> createOK(T result) {
		return new ResultStatus<>(OK, PLUGIN_ID, OK, "", null, result);
	}

	public static <T> ResultStatus<T> createError() {
		return new ResultStatus<>(ERROR, PLUGIN_ID, OK, "", null, null);
	}

	public static <T> ResultStatus<T> createError(String message) {
		return new ResultStatus<>(ERROR, PLUGIN_ID, OK, message, null, null);
	}

	public static <T> ResultStatus<T> createError(Throwable exception) {
		return new ResultStatus<>(ERROR, PLUGIN_ID, OK, exception == null ? "" : String.valueOf(exception.getMessage()),
			exception, null);
	}

	public static <T> ResultStatus<T> createError(String message, Throwable exception) {
		return new ResultStatus<>(ERROR, PLUGIN_ID, OK, message, exception, null);
	}

	public static <T> ResultStatus<T> createError(T result, String message) {
		return new ResultStatus<>(ERROR, PLUGIN_ID, OK, message, null, result);
	}

	public static <T> ResultStatus<T> createError(T result, String message, Throwable exception) {
		return new ResultStatus<>(ERROR, PLUGIN_ID, OK, message, exception, result);
	}

	public static <T> ResultStatus<T> createError(String message, T result, int code) {
		return new ResultStatus<>(ERROR, PLUGIN_ID, code, message, null, result);
	}

	public static <T> ResultStatus<T> createError(String message, String pluginId, int code, Throwable exception, T result) {
		return new ResultStatus<>(ERROR, pluginId, code, message, exception, result);
	}

	public static <T> ResultStatus<T> createWarning(String message) {
		return new ResultStatus<>(WARNING, PLUGIN_ID, OK, message, null, null);
	}

	public static <T> ResultStatus<T> createCancel(String message) {
		return new ResultStatus<>(CANCEL, PLUGIN_ID, OK, message, null, null);
	}

	/** @return a status like the given one (null counts as OK), without a result */
	public static <T> ResultStatus<T> createResultStatus(IStatus status) {
		return createResultStatus(status, null);
	}

	/** @return a status like the given one (null counts as OK), with the given result */
	public static <T> ResultStatus<T> createResultStatus(IStatus status, T result) {
		if (status == null) {
			return createOK(result);
		}
		return new ResultStatus<>(status, result);
	}

	static String pluginOf(IStatus status) {
		String plugin = status.getPlugin();
		return plugin == null || plugin.isEmpty() ? PLUGIN_ID : plugin;
	}
}
