// Stand-in for the platform API type aquintos.mdf.filesupport.IFileLocationManager, written from its callers in this plug-in.
package aquintos.mdf.filesupport;

import org.eclipse.core.runtime.IPath;

import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

/** Knows where the local copies of the files of a model are placed. */
public interface IFileLocationManager {

	IPath getRootFilesDirectoryInWorkspace(MDFOutermostPackage outermostPackage);

	IPath getRootFilesDirectoryInWorkspaceForBackup(MDFOutermostPackage outermostPackage, long pvSuccNumberForFiles);

	IPath getFileDirectoryInDefaultFilesWorkspace(MDFFile file, boolean forceFetch, IPath rootFolder);

	String getDirectoryForImExportConfigurationFile(MDFFile file);

	String getDirectoryForManagedFileWithoutWorkspaceDefinition(MDFFile file);
}
