// Stand-in for the platform API type aquintos.mdf.scope.ActiveScopeRoots, written from its callers in this plug-in.
package aquintos.mdf.scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The XMI ids of the roots of the active scope. */
public class ActiveScopeRoots {

	private final Set<String> _scopeRoots;

	private ActiveScopeRoots(Set<String> scopeRoots) {
		_scopeRoots = Collections.unmodifiableSet(new HashSet<>(scopeRoots));
	}

	public static ActiveScopeRoots build(Set<String> scopeRootXmiids) {
		return new ActiveScopeRoots(scopeRootXmiids);
	}

	public Set<String> getScopeRoots() {
		return _scopeRoots;
	}

	public boolean contains(String xmiid) {
		return _scopeRoots.contains(xmiid);
	}
}
