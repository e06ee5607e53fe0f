// Stand-in for the platform API type aquintos.mdf.filesupport.filehandler.IManagedFilesChangedListener, written from its callers in this plug-in.
package aquintos.mdf.filesupport.filehandler;

public interface IManagedFilesChangedListener {

	void managedFilesChanged(ManagedFilesChangedEvent event);
}
