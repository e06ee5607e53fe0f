// Stand-in for the platform API type aquintos.mdf.scope.IMDFScopeHandler, written from its callers in this plug-in.
package aquintos.mdf.scope;

import aquintos.mdf.scope.state.IScopeStateProvider;
import aquintos.utilities.concurrent.ICallable;

import java.util.Collection;
import java.util.EnumSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.util.scope.MDFScopeState;

public interface IMDFScopeHandler extends IScopeRootProvider {

	MDFOutermostPackage getOutermostPackage();

	MDFAutoCloseable execWithDisabledScope();

	<T_Result, T_CallException extends Exception> T_Result runScopeDisabled(ICallable<T_Result, T_CallException> callable)
			throws T_CallException;

	<T_Result, T_CallException extends Exception> T_Result runWithScopeStates(EnumSet<MDFScopeState> scopeStates,
			ICallable<T_Result, T_CallException> callable) throws T_CallException;

	void addScopeChangeListener(IMDFScopeChangeListener listener);

	void removeScopeChangeListener(IMDFScopeChangeListener listener);

	boolean isScopeActive();

	IStatus activateScope(String scopeUUID, IProgressMonitor monitor);

	IStatus deactivateActiveScope(IProgressMonitor monitor);

	String getActiveScopeUUID();

	IStatus addToActiveScope(Collection<? extends MDFObject> scopeRootObjects, boolean addToTemporaryScope, boolean loadObjects,
			IProgressMonitor progressMonitor);

	boolean isArtifactRootOfActiveScope(String xmiid);

	boolean isScopeDefinitionModeWithoutActiveScopeCheck();

	IScopeStateProvider getScopeStateProvider();
}
