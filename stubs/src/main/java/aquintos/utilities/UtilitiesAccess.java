// Stand-in for the platform API type aquintos.utilities.UtilitiesAccess, written from its callers in this plug-in.
package aquintos.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import aquintos.utilities.fileaccess.IFileReaderFactory;
import aquintos.utilities.fileaccess.IReader;

/** Entry point to the utility services. */
public final class UtilitiesAccess {
	private static final IFileReaderFactory FILE_READER_FACTORY = (file, buffered) -> new FileReader(file, buffered);

	private UtilitiesAccess() {
	}

	public static IFileReaderFactory getFileReaderFactory() {
		return FILE_READER_FACTORY;
	}

	private static final class FileReader implements IReader {
		private final File _file;
		private final boolean _buffered;
		private Reader _reader;

		FileReader(File file, boolean buffered) throws IOException {
			if (!file.isFile()) {
				throw new java.io.FileNotFoundException(file.getAbsolutePath());
			}
			_file = file;
			_buffered = buffered;
		}

		@Override
		public synchronized Reader getReader() throws IOException {
			if (_reader == null) {
				Reader reader = new InputStreamReader(Files.newInputStream(_file.toPath()), StandardCharsets.UTF_8);
				_reader = _buffered ? new BufferedReader(reader) : reader;
			}
			return _reader;
		}

		@Override
		public synchronized void closeReader() {
			if (_reader != null) {
				try {
					_reader.close();
				} catch (IOException e) {
					// closing is best effort
				}
				_reader = null;
			}
		}
	}
}
