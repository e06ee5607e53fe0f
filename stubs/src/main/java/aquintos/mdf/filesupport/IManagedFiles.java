// Stand-in for the platform API type aquintos.mdf.filesupport.IManagedFiles, written from its callers in this plug-in.
package aquintos.mdf.filesupport;

import aquintos.mdf.filesupport.filehandler.IManagedFilesDefinition;

public interface IManagedFiles {

	void preCacheFiles(IManagedFilesDefinition managedFilesDefinition);
}
