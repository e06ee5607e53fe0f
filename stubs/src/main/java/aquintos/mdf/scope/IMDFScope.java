// Stand-in for the platform API type aquintos.mdf.scope.IMDFScope, written from its callers in this plug-in.
package aquintos.mdf.scope;

import aquintos.mdf.dblayer.IUnloadStrategy;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.status.nodsl.base.IResultStatus;

public interface IMDFScope {

	String getName();

	String getScopeUUID();

	boolean isPredefined();

	Set<MDFScopeRoot> getScopeElements();

	Set<String> getScopeElementXmiids();

	Set<MDFScopeRoot> getTemporaryScopeElements();

	Set<String> getTemporaryScopeElementXmiids();

	Set<String> getTemporaryScopeElementUuids();

	void addToScope(MDFScopeRoot scopeRoot);

	IStatus addToScope(Set<MDFScopeRoot> scopeRootObjects, boolean isActiveScope, boolean loadObjects, IProgressMonitor progressMonitor);

	void removeFromScope(IMDFClientScopeHandler scopeHandler, Collection<Object> scopeRootsToRemove, boolean isActiveScope,
			IProgressMonitor monitor);

	boolean removeScopeEntry(String xmiid);

	void replaceXmiids(Map<String, String> old2NewXmiids);

	void clearRedundanciesInScopeDefinition(MDFOutermostPackage outermostPackage, MDFObject newElementInScope);

	void setScopeFlags(Set<MDFScopeRoot> roots, IScopeChangeVisitor changeVisitor);

	IResultStatus<Set<MDFScopeRoot>> unloadAndLoadScopeArtifacts(IUnloadStrategy unloadStrategy,
			IMDFClientScopeHandler mdfClientScopeHandler, IMDFScope lastActiveScope, IProgressMonitor monitor);
}
