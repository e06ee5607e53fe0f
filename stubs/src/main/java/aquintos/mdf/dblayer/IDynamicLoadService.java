// Stand-in for the platform API type aquintos.mdf.dblayer.IDynamicLoadService, written from its callers in this plug-in.
package aquintos.mdf.dblayer;

import aquintos.mdf.exception.DynamicLoadException;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

/** Loads and unloads parts of a model dynamically. The first parameter of each method is passed as null by the plug-in. */
public interface IDynamicLoadService {

	IStatus loadScopeByXmiids(Object context, Set<String> scopeRootXmiids, Set<String> retainedScopeRootXmiids,
			boolean overwriteOxInXMIToSA, IProgressMonitor monitor) throws DynamicLoadException;

	IStatus loadScopeByUuids(Object context, Set<String> scopeRootUuids, Set<String> retainedScopeRootXmiids,
			boolean overwriteOxInXMIToSA, IProgressMonitor monitor) throws DynamicLoadException;

	IStatus unloadObjects(Object context, MDFOutermostPackage outermostPackage, Set<String> uuids, Set<String> boundaryUuids,
			boolean commit, IProgressMonitor monitor);

	void loadAllOfType(Object context, Collection<Class<?>> types, IProgressMonitor monitor);

	boolean anyUnresolvedProxiesBelow(MDFObject mdfObject, int depth);
}
