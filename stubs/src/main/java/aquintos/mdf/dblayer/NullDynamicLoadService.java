// Stand-in for the platform API type aquintos.mdf.dblayer.NullDynamicLoadService, written from its callers in this plug-in.
package aquintos.mdf.dblayer;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

/** The dynamic load service of a model without dynamic load: loads and unloads nothing. */
public class NullDynamicLoadService implements IDynamicLoadService {

	@Override
	public IStatus loadScopeByXmiids(Object context, Set<String> scopeRootXmiids, Set<String> retainedScopeRootXmiids,
			boolean overwriteOxInXMIToSA, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	@Override
	public IStatus loadScopeByUuids(Object context, Set<String> scopeRootUuids, Set<String> retainedScopeRootXmiids,
			boolean overwriteOxInXMIToSA, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	@Override
	public IStatus unloadObjects(Object context, MDFOutermostPackage outermostPackage, Set<String> uuids, Set<String> boundaryUuids,
			boolean commit, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	@Override
	public void loadAllOfType(Object context, Collection<Class<?>> types, IProgressMonitor monitor) {
	}

	@Override
	public boolean anyUnresolvedProxiesBelow(MDFObject mdfObject, int depth) {
		return false;
	}
}
