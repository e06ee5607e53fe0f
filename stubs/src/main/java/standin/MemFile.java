// Stand-in repository: a file object of the in-memory repository (an object of a class made with MetaModelBuilder file()), with its stored file data.
package standin;

import java.io.File;
import java.util.Date;
import java.util.Map;

import aquintos.mdf.filesupport.IMDFFileManager;
import aquintos.mdf.filesupport.IMDFResource;

import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFFile2;

import standin.Meta.MetaClass;

/**
 * An object of a file class: besides its features it stores the file data (file id, original file name, check sum,
 * size, creation and modification time), the local copy of its content (a file of the file system) and its inferred
 * identity. The file manager given to the setters is not asked: the content itself is not kept.
 */
public final class MemFile extends MemObject implements MDFFile2 {
	private String _fileId;
	private String _origFileName;
	private String _checkSum;
	private long _fileSize;
	private Date _creationTime;
	private Date _lastModificationTime;
	private File _localFile;
	private String _inferredIdentity;

	MemFile(MemRepository repository, MetaClass metaClass) {
		super(repository, metaClass);
	}

	/** The name of the file when it was attached. */
	public void setOrigFileName(String origFileName) {
		_origFileName = origFileName;
	}

	@Override
	public String getOrigFileName() {
		return _origFileName;
	}

	@Override
	public String mdfGetOrigFileName() {
		return _origFileName;
	}

	@Override
	public String mdfGetFileID() {
		return _fileId;
	}

	@Override
	public void mdfSetFileID(String fileId, IMDFFileManager fileManager) {
		_fileId = fileId;
	}

	@Override
	public String mdfGetCheckSum() {
		return _checkSum;
	}

	@Override
	public void mdfSetCheckSum(String checkSum, IMDFFileManager fileManager) {
		_checkSum = checkSum;
	}

	@Override
	public long mdfGetFileSize() {
		return _fileSize;
	}

	@Override
	public void mdfSetFileSize(long fileSize, IMDFFileManager fileManager) {
		_fileSize = fileSize;
	}

	@Override
	public Date mdfGetFileCreationTime() {
		return _creationTime;
	}

	@Override
	public void mdfSetFileCreationTime(Date creationTime, IMDFFileManager fileManager) {
		_creationTime = creationTime;
	}

	@Override
	public Date mdfGetFileLastModificationTime() {
		return _lastModificationTime;
	}

	@Override
	public void mdfSetFileLastModificationTime(Date lastModificationTime, IMDFFileManager fileManager) {
		_lastModificationTime = lastModificationTime;
	}

	/** The local copy of the content (null: none). */
	public void setLocalFile(File localFile) {
		_localFile = localFile;
	}

	public void setInferredIdentity(String inferredIdentity) {
		_inferredIdentity = inferredIdentity;
	}

	/** The resource of the content: null while the file object has neither a file id nor a local copy. */
	@Override
	public IMDFResource getFile() {
		return _fileId == null && _localFile == null ? null : new Resource();
	}

	@Override
	public String getInferredIdentity() {
		return _inferredIdentity;
	}

	/** The clone of a file object has the file data of its original, but no local copy of its own. */
	void copyFileDataTo(MemFile clone) {
		clone._fileId = _fileId;
		clone._origFileName = _origFileName;
		clone._checkSum = _checkSum;
		clone._fileSize = _fileSize;
		clone._creationTime = _creationTime;
		clone._lastModificationTime = _lastModificationTime;
	}

	@Override
	public Map<String, String> getUUIDMapping() {
		throw unsupportedFile("getUUIDMapping");
	}

	/** Attaches the given file as the local copy; a given file name becomes the file object's file name. */
	@Override
	public void mdfReattachFile(File file, String fileName) {
		_localFile = file;
		if (fileName != null && !fileName.isEmpty()) {
			_origFileName = fileName;
		}
	}

	/** The resource over the file data of this file object. */
	private final class Resource implements IMDFResource {
		@Override
		public MDFFile getMDFFile() {
			return (MDFFile) face();
		}

		@Override
		public File getFile() {
			return _localFile;
		}

		@Override
		public String getFileId() {
			return _fileId;
		}

		@Override
		public String getCheckSum() {
			return _checkSum;
		}

		@Override
		public long getSize() {
			return _fileSize;
		}

		@Override
		public boolean hasLocalCopy() {
			return _localFile != null && _localFile.isFile();
		}

		@Override
		public String getLocation() {
			return _localFile == null ? null : _localFile.getAbsolutePath();
		}

		@Override
		public String getFileNameFromMDFFile() {
			return _origFileName;
		}

		/** Renames the file of the file object (the local copy, shared with others, stays where it is). */
		@Override
		public void rename(String newFileName) {
			_origFileName = newFileName;
		}
	}

	private static UnsupportedOperationException unsupportedFile(String member) {
		return new UnsupportedOperationException(member + " is not supported by the in-memory repository yet");
	}
}
