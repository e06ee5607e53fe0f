// Stand-in for the platform API type aquintos.mdf.filesupport.PutFilesEnvironment, written from its callers in this plug-in.
package aquintos.mdf.filesupport;

import java.util.Map;

/** Parameters of {@link IMDFFileManager#putFiles}: the resources to store with their data. */
public class PutFilesEnvironment {

	private final Map<IMDFResource, FileStoreData> _resourceToStore;
	private final long _totalBytes;
	private final boolean _isFromInit;
	private String _commitComment;
	private boolean _keepFileId;

	public PutFilesEnvironment(Map<IMDFResource, FileStoreData> resourceToStore, long totalBytes, boolean isFromInit) {
		_resourceToStore = resourceToStore;
		_totalBytes = totalBytes;
		_isFromInit = isFromInit;
	}

	public PutFilesEnvironment setCommitComment(String commitComment) {
		_commitComment = commitComment;
		return this;
	}

	public PutFilesEnvironment setKeepFileId(boolean keepFileId) {
		_keepFileId = keepFileId;
		return this;
	}

	/** The resources to store with their data (read by the file manager). */
	public Map<IMDFResource, FileStoreData> getResourceToStore() {
		return _resourceToStore;
	}

	public boolean isKeepFileId() {
		return _keepFileId;
	}

	public boolean isFromInit() {
		return _isFromInit;
	}
}
