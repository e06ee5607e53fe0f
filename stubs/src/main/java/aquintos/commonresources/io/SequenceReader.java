// Stand-in for the platform API type aquintos.commonresources.io.SequenceReader, written from its callers in this plug-in.
package aquintos.commonresources.io;

import java.io.IOException;
import java.io.Reader;

/** Reads the given readers one after the other, like {@link java.io.SequenceInputStream}. */
public class SequenceReader extends Reader {
	private final Reader[] _readers;
	private int _current;

	public SequenceReader(Reader[] readers) {
		_readers = readers.clone();
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		while (_current < _readers.length) {
			int count = _readers[_current].read(cbuf, off, len);
			if (count > 0) {
				return count;
			}
			if (count < 0) {
				_readers[_current].close();
				_current++;
			}
		}
		return -1;
	}

	@Override
	public void close() throws IOException {
		IOException first = null;
		for (; _current < _readers.length; _current++) {
			try {
				_readers[_current].close();
			} catch (IOException e) {
				if (first == null) {
					first = e;
				}
			}
		}
		if (first != null) {
			throw first;
		}
	}
}
