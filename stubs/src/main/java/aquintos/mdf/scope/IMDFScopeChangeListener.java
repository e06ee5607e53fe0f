// Stand-in for the platform API type aquintos.mdf.scope.IMDFScopeChangeListener, written from its callers in this plug-in.
package aquintos.mdf.scope;

public interface IMDFScopeChangeListener {

	void scopeChanged(MDFScopeChangeEvent event);
}
