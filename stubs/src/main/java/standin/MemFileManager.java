// Stand-in repository: the file manager (IMDFFileManager) of an in-memory repository, set with MemRepository.setFileManager.
package standin;

import java.io.File;
import java.util.Collection;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import aquintos.mdf.filesupport.CheckForNewerDocumentsEnvironment;
import aquintos.mdf.filesupport.GetFilesAndRichTextsEnvironment;
import aquintos.mdf.filesupport.IFileLocationManager;
import aquintos.mdf.filesupport.IMDFFileManager;
import aquintos.mdf.filesupport.IMDFResource;
import aquintos.mdf.filesupport.PutFilesEnvironment;
import aquintos.mdf.filesupport.PutRichTextsEnvironment;
import aquintos.mdf.filesupport.richtext.IRichTextResource;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFRichText;

import vi.status.nodsl.base.IResultStatus;

/**
 * A file manager registered to the model import/export configuration file of its repository (given by that file
 * object; a clone of it, same UUID, counts as that file too). The contents of file objects are their local copies
 * (see {@link MemFile}); transfers of contents are not supported.
 */
public final class MemFileManager implements IMDFFileManager {
	private final String _id;
	private final MDFFile _configurationFile;

	/** configurationFile: the file the manager is registered to (null: none). */
	public MemFileManager(String id, MDFFile configurationFile) {
		_id = id;
		_configurationFile = configurationFile;
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public boolean isModelImExportConfigurationFile(MDFFile file) {
		return _configurationFile != null && file != null && _configurationFile.getUUID().equals(file.getUUID());
	}

	@Override
	public IFileLocationManager getFileLocationManager() {
		throw unsupported("getFileLocationManager");
	}

	@Override
	public boolean isManagedFile(MDFFile file) {
		throw unsupported("isManagedFile");
	}

	@Override
	public boolean isManagedFilesWorkspaceDefiniton(MDFFile file) {
		throw unsupported("isManagedFilesWorkspaceDefiniton");
	}

	@Override
	public boolean isConfigFile(MDFFile file) {
		throw unsupported("isConfigFile");
	}

	@Override
	public Collection<MDFFile> getRelatedMdfFiles(Collection<? extends MDFObject> mdfObjects) {
		throw unsupported("getRelatedMdfFiles");
	}

	@Override
	public IMDFResource getResourceFromDirectory(MDFFile file, IPath directory) {
		throw unsupported("getResourceFromDirectory");
	}

	@Override
	public IRichTextResource getResource(MDFRichText richText) {
		throw unsupported("getResource");
	}

	@Override
	public String calculateChecksum(File file) {
		throw unsupported("calculateChecksum");
	}

	@Override
	public boolean compareChecksum(String checkSum1, String checkSum2) {
		throw unsupported("compareChecksum");
	}

	@Override
	public void forceUploadDuringNextCommit(MDFFile file) {
		throw unsupported("forceUploadDuringNextCommit");
	}

	@Override
	public MDFAutoCloseable execWithEnabledModelInit() {
		throw unsupported("execWithEnabledModelInit");
	}

	@Override
	public IStatus getFiles(GetFilesAndRichTextsEnvironment environment, IProgressMonitor monitor) {
		throw unsupported("getFiles");
	}

	@Override
	public IStatus putFiles(PutFilesEnvironment environment, IProgressMonitor monitor) {
		throw unsupported("putFiles");
	}

	@Override
	public IStatus putRichTexts(PutRichTextsEnvironment environment, IProgressMonitor monitor) {
		throw unsupported("putRichTexts");
	}

	@Override
	public IResultStatus<String> loadRichTextContent(IRichTextResource resource) {
		throw unsupported("loadRichTextContent");
	}

	@Override
	public void checkForNewerDocumentsAvailable(CheckForNewerDocumentsEnvironment environment, IProgressMonitor monitor) {
		throw unsupported("checkForNewerDocumentsAvailable");
	}

	private static UnsupportedOperationException unsupported(String member) {
		return new UnsupportedOperationException(member + " is not supported by the in-memory repository yet");
	}
}
