// Stand-in for the platform API type aquintos.mdf.scope.IMDFScopeDefinitionStateMachine, written from its callers in this plug-in.
package aquintos.mdf.scope;

public interface IMDFScopeDefinitionStateMachine {

	void activateScopeDefinitionMode();

	void deactivateScopeDefinitionMode();

	void dispose();
}
