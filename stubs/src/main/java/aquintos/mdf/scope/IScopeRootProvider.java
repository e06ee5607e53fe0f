// Stand-in for the platform API type aquintos.mdf.scope.IScopeRootProvider, written from its callers in this plug-in.
package aquintos.mdf.scope;

public interface IScopeRootProvider {

	ActiveScopeRoots getActiveScopeRootXmiids();
}
