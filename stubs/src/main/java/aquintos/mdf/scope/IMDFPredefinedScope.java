// Stand-in for the platform API type aquintos.mdf.scope.IMDFPredefinedScope, written from its callers in this plug-in.
package aquintos.mdf.scope;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IMDFPredefinedScope extends IMDFScope {

	IStatus updateScope(IMDFClientScopeHandler scopeHandler, IScopeDefinition scopeDefinition, boolean isActiveScope,
			IProgressMonitor monitor);
}
