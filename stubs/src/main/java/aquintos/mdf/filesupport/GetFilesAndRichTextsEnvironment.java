// Stand-in for the platform API type aquintos.mdf.filesupport.GetFilesAndRichTextsEnvironment, written from its callers in this plug-in.
package aquintos.mdf.filesupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Parameters of {@link IMDFFileManager#getFiles}: the file and rich text resources to fetch. */
public class GetFilesAndRichTextsEnvironment {

	public enum EXEC_AS {
		SYNC
	}

	private final List<IMDFResource> _resources;
	private EXEC_AS _execAsJob;
	private boolean _checkNumberOfFiles = true;
	private Long _pvSuccNumberForFiles;

	public GetFilesAndRichTextsEnvironment(Collection<? extends IMDFResource> resources) {
		_resources = new ArrayList<>(resources);
	}

	public GetFilesAndRichTextsEnvironment setExecAsJob(EXEC_AS execAsJob) {
		_execAsJob = execAsJob;
		return this;
	}

	public GetFilesAndRichTextsEnvironment setCheckNumberOfFiles(boolean checkNumberOfFiles) {
		_checkNumberOfFiles = checkNumberOfFiles;
		return this;
	}

	public GetFilesAndRichTextsEnvironment setPvSuccNumberForFiles(Long pvSuccNumberForFiles) {
		_pvSuccNumberForFiles = pvSuccNumberForFiles;
		return this;
	}

	/** The resources to fetch (read by the file manager). */
	public List<IMDFResource> getResources() {
		return _resources;
	}

	public Long getPvSuccNumberForFiles() {
		return _pvSuccNumberForFiles;
	}
}
