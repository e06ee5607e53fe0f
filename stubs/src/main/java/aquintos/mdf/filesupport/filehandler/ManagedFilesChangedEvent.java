// Stand-in for the platform API type aquintos.mdf.filesupport.filehandler.ManagedFilesChangedEvent, written from its callers in this plug-in.
package aquintos.mdf.filesupport.filehandler;

import java.util.Collection;

import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

public class ManagedFilesChangedEvent {

	public enum TYPE {
		ALL, CHANGED
	}

	private final MDFOutermostPackage _outermostPackage;
	private final Collection<MDFFile> _managedFiles;
	private final TYPE _type;

	public ManagedFilesChangedEvent(MDFOutermostPackage outermostPackage, Collection<MDFFile> managedFiles, TYPE type) {
		_outermostPackage = outermostPackage;
		_managedFiles = managedFiles;
		_type = type;
	}
}
