// Stand-in for the platform API type aquintos.mdf.scope.IDefaultScopeDefinitionProvider, written from its callers in this plug-in.
package aquintos.mdf.scope;

import java.util.Set;

import org.eclipse.core.runtime.IStatus;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

public interface IDefaultScopeDefinitionProvider {

	/** XMI ids of the artifacts that are always in scope. */
	Set<String> getDefaultScopeDefinition(MDFOutermostPackage outermostPackage);

	IStatus checkModelForScope();
}
