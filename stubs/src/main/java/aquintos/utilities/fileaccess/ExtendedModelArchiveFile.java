// Stand-in for the platform API type aquintos.utilities.fileaccess.ExtendedModelArchiveFile, written from its callers in this plug-in.
package aquintos.utilities.fileaccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A model archive: a ZIP file with the XMI text of the model in the entry {@value #MODEL_ENTRY} and,
 * optionally, a serialized model cache in the entry {@value #CACHE_ENTRY}.
 * The archive stays open until the model reader is closed.
 */
public class ExtendedModelArchiveFile {
	public static final String MODEL_ENTRY = "model.xmi";
	public static final String CACHE_ENTRY = "model.cache";

	private final File _file;
	private final ZipFile _zipFile;
	private final ModelReader _modelReader = new ModelReader();

	public ExtendedModelArchiveFile(File file) throws IOException {
		_file = file;
		_zipFile = new ZipFile(file);
	}

	/** @return the reader of the XMI text; closing it closes the archive */
	public IReader getModelReader() {
		return _modelReader;
	}

	/** @return a stream of the model cache, or null if the archive has no (or an empty) cache entry */
	public InputStream getCacheFileInputStream() throws IOException {
		ZipEntry entry = _zipFile.getEntry(CACHE_ENTRY);
		if (entry == null || entry.isDirectory() || entry.getSize() == 0) {
			return null;
		}
		return _zipFile.getInputStream(entry);
	}

	private final class ModelReader implements IReader {
		private Reader _reader;
		private boolean _closed;

		@Override
		public synchronized Reader getReader() throws IOException {
			if (_closed) {
				throw new IOException("Model archive already closed: " + _file);
			}
			if (_reader == null) {
				ZipEntry entry = _zipFile.getEntry(MODEL_ENTRY);
				if (entry == null) {
					throw new FileNotFoundException(MODEL_ENTRY + " in " + _file);
				}
				_reader = new BufferedReader(new InputStreamReader(_zipFile.getInputStream(entry), StandardCharsets.UTF_8));
			}
			return _reader;
		}

		@Override
		public synchronized void closeReader() {
			if (_closed) {
				return;
			}
			_closed = true;
			try {
				if (_reader != null) {
					_reader.close();
				}
			} catch (IOException e) {
				// closing is best effort
			}
			try {
				_zipFile.close();
			} catch (IOException e) {
				// closing is best effort
			}
		}
	}
}
