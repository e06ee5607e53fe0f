// Stand-in for the platform API type aquintos.log.time.GTimeSupport, written from its callers in this plug-in.
package aquintos.log.time;

import aquintos.log.Log;

/** Measures the time of a named task and logs it when the task ends. */
public class GTimeSupport {
	private String _taskName;
	private long _startNanos;

	public GTimeSupport() {
	}

	public void startTime(String taskName) {
		_taskName = taskName;
		_startNanos = System.nanoTime();
	}

	public void endTime() {
		long millis = (System.nanoTime() - _startNanos) / 1_000_000L;
		Log.trace("{0}: {1} ms", _taskName, millis);
	}
}
