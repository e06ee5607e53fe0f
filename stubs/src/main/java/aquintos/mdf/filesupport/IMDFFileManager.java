// Stand-in for the platform API type aquintos.mdf.filesupport.IMDFFileManager, written from its callers in this plug-in.
package aquintos.mdf.filesupport;

import aquintos.mdf.filesupport.richtext.IRichTextResource;

import java.io.File;
import java.util.Collection;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFRichText;

import vi.status.nodsl.base.IResultStatus;

/** Stores and fetches the contents of file objects and rich texts of a model (OSGi service). */
public interface IMDFFileManager {

	/** Prefix of the file id of a file that is not committed yet (one character). */
	String NON_COMMITED_FILEID_PREFIX = "_"; //$NON-NLS-1$

	/** Prefix of the file id of a not committed file in the old structure of exported files (one character). */
	String OLD_NON_COMMITED_FILEID_PREFIX = "#"; //$NON-NLS-1$

	String getId();

	IFileLocationManager getFileLocationManager();

	boolean isManagedFile(MDFFile file);

	boolean isManagedFilesWorkspaceDefiniton(MDFFile file);

	boolean isModelImExportConfigurationFile(MDFFile file);

	boolean isConfigFile(MDFFile file);

	Collection<MDFFile> getRelatedMdfFiles(Collection<? extends MDFObject> mdfObjects);

	IMDFResource getResourceFromDirectory(MDFFile file, IPath directory);

	IRichTextResource getResource(MDFRichText richText);

	String calculateChecksum(File file);

	boolean compareChecksum(String checkSum1, String checkSum2);

	void forceUploadDuringNextCommit(MDFFile file);

	MDFAutoCloseable execWithEnabledModelInit();

	IStatus getFiles(GetFilesAndRichTextsEnvironment environment, IProgressMonitor monitor);

	IStatus putFiles(PutFilesEnvironment environment, IProgressMonitor monitor);

	IStatus putRichTexts(PutRichTextsEnvironment environment, IProgressMonitor monitor);

	IResultStatus<String> loadRichTextContent(IRichTextResource resource);

	void checkForNewerDocumentsAvailable(CheckForNewerDocumentsEnvironment environment, IProgressMonitor monitor);
}
