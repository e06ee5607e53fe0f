// Stand-in for the platform API type aquintos.mdf.scope.IScopeDefinition, written from its callers in this plug-in.
package aquintos.mdf.scope;

import java.util.Collection;
import java.util.Map;

public interface IScopeDefinition {

	String getName();

	String getScopeXmiId();

	Collection<String> getCompleteFilteredScopeArtifactXmiids();

	Collection<IScopeDefinition> getSubScopes();

	void replaceXmiids(Map<String, String> old2NewXmiids);
}
