/*
 * Records an imported file with its checksum, plus its length and whether it is a regular file,
 * both read once when constructed.
 */
package vi.mdf.nodsl.modeling.util.filesupport.importexport;

import java.io.File;

public class ImportedFileInformation {

	private File _file = null;
	private String _checkSum = null;
	private long _size = 0;
	private boolean _exists = false;
	
	public ImportedFileInformation(File file, String checkSum) {
		_file = file;
		_checkSum = checkSum;
		// These are not refreshed later; a missing file gives 0 and false.
		_size = _file.length();
		_exists = _file.isFile();
	}
	
	public File getFile() {
		return _file;
	}
	
	public String getChecksum() {
		return _checkSum;
	}
	
	public long getSize() {
		return _size;
	}
	
	public boolean exists() {
		return _exists;
	}
	
}
