// Stand-in repository: a file object of the in-memory repository (an object of a class made with MetaModelBuilder file()), with its stored file data.
package standin;

import java.io.File;
import java.util.Date;
import java.util.Map;

import aquintos.mdf.filesupport.IMDFFileManager;
import aquintos.mdf.filesupport.IMDFResource;

import ru.novosoft.mdf.ext.MDFFile2;

import standin.Meta.MetaClass;

/**
 * An object of a file class: besides its features it stores the file data (file id, original file name, check sum,
 * size, creation and modification time). The file manager given to the setters is not asked: the content itself is
 * not kept.
 */
public final class MemFile extends MemObject implements MDFFile2 {
	private String _fileId;
	private String _origFileName;
	private String _checkSum;
	private long _fileSize;
	private Date _creationTime;
	private Date _lastModificationTime;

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

	@Override
	public IMDFResource getFile() {
		throw unsupportedFile("getFile");
	}

	@Override
	public String getInferredIdentity() {
		throw unsupportedFile("getInferredIdentity");
	}

	@Override
	public Map<String, String> getUUIDMapping() {
		throw unsupportedFile("getUUIDMapping");
	}

	@Override
	public void mdfReattachFile(File file, String fileName) {
		throw unsupportedFile("mdfReattachFile");
	}

	private static UnsupportedOperationException unsupportedFile(String member) {
		return new UnsupportedOperationException(member + " is not supported by the in-memory repository yet");
	}
}
