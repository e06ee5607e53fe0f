// Stand-in for the platform API type aquintos.mdf.scope.IScopeChangeVisitor, written from its callers in this plug-in.
package aquintos.mdf.scope;

public interface IScopeChangeVisitor {

	void addedToScope(Object scopeElement);

	void addedToScopeBoundary(Object boundaryElement);

	void removedFromScope(Object scopeElement);

	void removeFromBoundary(Object boundaryElement);
}
