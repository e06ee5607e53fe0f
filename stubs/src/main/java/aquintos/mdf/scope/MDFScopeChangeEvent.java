// Stand-in for the platform API type aquintos.mdf.scope.MDFScopeChangeEvent, written from its callers in this plug-in.
package aquintos.mdf.scope;

import java.util.Set;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

public class MDFScopeChangeEvent {

	public enum MDFScopeChangeEventType {
		SCOPE_ACTIVATED, SCOPE_PRE_DEACTIVATE, SCOPE_DEACTIVATED, SCOPE_LOADED, ARTIFACTS_ADDED, ARTIFACTS_REMOVED
	}

	private final String _scopeUUID;
	private final MDFScopeChangeEventType _scopeChangeEventType;
	private final Set<Object> _scopeRoots;
	private final MDFOutermostPackage _outermostPackage;

	public MDFScopeChangeEvent(String scopeUUID, MDFScopeChangeEventType scopeChangeEventType, Set<Object> scopeRoots,
			MDFOutermostPackage outermostPackage) {
		_scopeUUID = scopeUUID;
		_scopeChangeEventType = scopeChangeEventType;
		_scopeRoots = scopeRoots;
		_outermostPackage = outermostPackage;
	}

	public MDFScopeChangeEventType getScopeChangeEventType() {
		return _scopeChangeEventType;
	}
}
