/*
 * Gathers the XMI ids of MDFObjects reported as added to a scope or its boundary during a
 * scope-change visit, ignoring other element types and all removals.
 */
package vi.mdf.nodsl.modeling.util.scope;

import aquintos.mdf.scope.IScopeChangeVisitor;

import java.util.HashSet;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;

public class MDFObjectInScopeCollector implements IScopeChangeVisitor {
	/**
	 * Both kinds share one set, so an id added as a scope element and as a boundary element
	 * appears once.
	 */
	private Set<String> _addedToScopeOrBoundary;

	public MDFObjectInScopeCollector() {
		_addedToScopeOrBoundary = new HashSet<>();
	}

	public MDFObjectInScopeCollector(int initialCapacity) {
		_addedToScopeOrBoundary = new HashSet<>(initialCapacity);
	}

	@Override public void addedToScope(Object scopeElement) {
		if (scopeElement instanceof MDFObject) {
			_addedToScopeOrBoundary.add(((MDFObject) scopeElement).getXMIID());
		}
	}

	@Override public void addedToScopeBoundary(Object boundaryElement) {
		if (boundaryElement instanceof MDFObject) {
			_addedToScopeOrBoundary.add(((MDFObject) boundaryElement).getXMIID());
		}
	}

	@Override public void removedFromScope(Object scopeElement) {
	}

	@Override public void removeFromBoundary(Object boundaryElement) {
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set<String> getAddedToScopeOrBoundary() {
		return _addedToScopeOrBoundary;
	}
}
