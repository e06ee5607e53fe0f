// Stand-in for the platform API type aquintos.mdf.scope.IMDFScopeConfiguration, written from its callers in this plug-in.
package aquintos.mdf.scope;

public interface IMDFScopeConfiguration {

	boolean hasScopeDefinitionModeSupport();
}
