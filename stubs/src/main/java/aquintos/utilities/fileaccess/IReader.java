// Stand-in for the platform API type aquintos.utilities.fileaccess.IReader, written from its callers in this plug-in.
package aquintos.utilities.fileaccess;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/** A source of characters (e.g. a model file) that owns its underlying resources. */
public interface IReader extends Closeable {
	/** @return the reader, opened on first call */
	Reader getReader() throws IOException;

	/** Closes the reader and the underlying resources; never fails. */
	void closeReader();

	@Override
	default void close() throws IOException {
		closeReader();
	}
}
