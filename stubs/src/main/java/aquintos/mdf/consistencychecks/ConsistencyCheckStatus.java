// Stand-in for the platform API type aquintos.mdf.consistencychecks.ConsistencyCheckStatus, written from its callers in this plug-in.
package aquintos.mdf.consistencychecks;

import org.eclipse.core.runtime.Status;

/** The status a consistency check reports. */
public class ConsistencyCheckStatus extends Status {

	public ConsistencyCheckStatus(int severity, String pluginId, String message) {
		super(severity, pluginId, message);
	}
}
