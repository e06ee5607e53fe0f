// Stand-in for the platform API type aquintos.log.progress.ProgressMonitorRegistry, written from its callers in this plug-in.
package aquintos.log.progress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public final class ProgressMonitorRegistry {
	/** A monitor that reports nothing. */
	public static final IProgressMonitor NULL_PROGRESS_MONITOR = new NullProgressMonitor();

	private ProgressMonitorRegistry() {
	}
}
