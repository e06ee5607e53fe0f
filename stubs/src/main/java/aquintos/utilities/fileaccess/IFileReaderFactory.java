// Stand-in for the platform API type returned by aquintos.utilities.UtilitiesAccess.getFileReaderFactory(), written from its callers in this plug-in.
package aquintos.utilities.fileaccess;

import java.io.File;
import java.io.IOException;

/** Creates {@link IReader}s for files. */
public interface IFileReaderFactory {
	/** Creates a UTF-8 reader of the file, buffered if asked for. */
	IReader createFileReader(File file, boolean buffered) throws IOException;
}
