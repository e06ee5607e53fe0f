// Stand-in for the platform API type aquintos.mdf.filesupport.CheckForNewerDocumentsEnvironment, written from its callers in this plug-in.
package aquintos.mdf.filesupport;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

/** Parameters of {@link IMDFFileManager#checkForNewerDocumentsAvailable}. */
public class CheckForNewerDocumentsEnvironment {

	public enum MODE {
		BOTH
	}

	private final MDFOutermostPackage _outermostPackage;
	private MODE _mode;

	public CheckForNewerDocumentsEnvironment(MDFOutermostPackage outermostPackage) {
		_outermostPackage = outermostPackage;
	}

	public CheckForNewerDocumentsEnvironment setMode(MODE mode) {
		_mode = mode;
		return this;
	}

	public MDFOutermostPackage getOutermostPackage() {
		return _outermostPackage;
	}
}
