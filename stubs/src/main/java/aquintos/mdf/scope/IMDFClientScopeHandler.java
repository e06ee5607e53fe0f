// Stand-in for the platform API type aquintos.mdf.scope.IMDFClientScopeHandler, written from its callers in this plug-in.
package aquintos.mdf.scope;

import java.util.Collection;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;

public interface IMDFClientScopeHandler extends IMDFScopeHandler {

	MDFAutoCloseable execWithEnabledScope();

	boolean isScopeDefinitionMode();

	void setLastActiveScopeXMIIDs(Set<String> scopeRootXmiids);

	Collection<String> getRootsOfLastActiveScope();

	Collection<MDFObject> getElementsInActiveTemporaryScope();

	void fireScopeChangeEvent(MDFScopeChangeEvent scopeChangeEvent);

	void fireScopeLoaded(String activeScopeUUID);
}
