// Stand-in repository: a file object of the in-memory repository (an object of a class made with MetaModelBuilder file()), with its stored file data.
package standin;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import aquintos.mdf.filesupport.IFileResource;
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
	private final Map<String, String> _uuidMapping = new HashMap<>();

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

	private MemFile(MemRepository repository, MetaClass metaClass, String uuid) {
		super(repository, metaClass, uuid);
	}

	/** A reuse of this file object (with the given UUID): the same file data, no local copy of its own. */
	MemFile reuseCopy(String uuid) {
		MemFile copy = new MemFile(_repository, _metaClass, uuid);
		copyFileDataTo(copy);
		return copy;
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

	/** The UUIDs this file object had before (new UUID to former UUID); empty unless a test fills it. */
	@Override
	public Map<String, String> getUUIDMapping() {
		return _uuidMapping;
	}

	/** The local copy set, else its place in the local files folder of a {@link MemFileManager} (null: none). */
	File localFile() {
		if (_localFile != null) {
			return _localFile;
		}
		return _repository.getFileManager() instanceof MemFileManager manager ? manager.localCopyOf((MDFFile) face()) : null;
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
	private final class Resource implements IFileResource {
		@Override
		public MDFFile getMDFFile() {
			return (MDFFile) face();
		}

		@Override
		public File getFile() {
			return localFile();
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
			File file = localFile();
			return file != null && file.isFile();
		}

		/** The folder of the local copy. */
		@Override
		public String getLocation() {
			File file = localFile();
			return file == null ? null : file.getAbsoluteFile().getParent();
		}

		@Override
		public String getFileName() {
			return _origFileName;
		}

		@Override
		public String getPath() {
			return getLocation();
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
}
