// Stand-in for the platform API type aquintos.mdf.consistencychecks.IConsistencyCheckService, written from its callers in this plug-in.
package aquintos.mdf.consistencychecks;

import org.eclipse.core.runtime.IStatus;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

/** OSGi service checking a repository's model for consistency. */
public interface IConsistencyCheckService {

	IStatus checkConsistency(MDFOutermostPackage outermostPackage);
}
