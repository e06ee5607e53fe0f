// Stand-in for the platform API type aquintos.mdf.dblayer.IUnloadStrategy, written from its callers in this plug-in.
package aquintos.mdf.dblayer;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

public interface IUnloadStrategy {

	void unloadObjectsFromOutermost(MDFOutermostPackage outermostPackage, Set<String> objectsToUnload, Set<String> xmiidsToKeep,
			boolean recommit, IProgressMonitor monitor);
}
