// Stand-in for the platform API type aquintos.utilities.io.IZipEntryHandler, written from its callers in this plug-in.
package aquintos.utilities.io;

import java.io.InputStream;
import java.util.Set;
import java.util.zip.ZipEntry;

/** Handles ZIP entries of certain entry identifiers instead of extracting them. */
public interface IZipEntryHandler {
	/** @return the entry identifiers this handler handles */
	Set<String> applicableEntrieIdentifier();

	/** Handles the entry; the stream is positioned at its content and must not be closed. */
	void handleEntry(ZipEntry zipEntry, InputStream inputStream);
}
