// Stand-in for the platform API type aquintos.mdf.filesupport.filehandler.IManagedFilesDefinition, written from its callers in this plug-in.
package aquintos.mdf.filesupport.filehandler;

import aquintos.mdf.filesupport.IManagedFiles;

public interface IManagedFilesDefinition {

	void bindManagedFiles(IManagedFiles managedFiles);

	void unbindManagedFiles(IManagedFiles managedFiles);

	void activate();

	void deactivate();

	String getWorkspaceDirectory();
}
