package vi.mdf.nodsl.modeling.util.filesupport.importexport;

import aquintos.utilities.Pair;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFFile;

/**
 * Class holding the result of a @link {@link MDFFileExportInformation}
 * 
 */
public class FileExportResult extends AbstractExportImportResult<MDFFile> {

	/**
	 * Keyed by the file on disk. Adding the same file again replaces its MDFFile.
	 */
	protected final Map<File, MDFFile> _fileToMDFFile;

	public FileExportResult() {
		_fileToMDFFile = new HashMap<File, MDFFile>();
	}

	/**
	 * Adds an {@link MDFFile} to the export result
	 * 
	 * @param file
	 * @param mdfFile
	 */
	public void addFileToMDFFile(File file, MDFFile mdfFile) {
		this._fileToMDFFile.put(file, mdfFile);
	}

	/**
	 * Returns all files and corresponding {@link MDFFile}s
	 * 
	 * @return
	 */
	public Map<File, MDFFile> getFiles() {
		return _fileToMDFFile;
	}

	@Override
	public Set<ZipError> getZipErrors() {
		// Only zip errors whose file was registered through addFileToMDFFile are reported, and the
		// others are dropped. An empty map always yields an empty set.
		Set<ZipError> errors = new HashSet<ZipError>();
		// _fileToMDFFile is never null
		if (!_fileToMDFFile.isEmpty()) {
			for (Pair<File, Throwable> pair : _zipErrors) {
				MDFFile file = _fileToMDFFile.get(pair.getValue1());
				if (file != null) {
					// The path is absolute, and the message is the throwable's localized message.
					errors.add(new ZipError(file, pair.getValue1().getAbsolutePath(), pair.getValue2().getLocalizedMessage()));
				}
			}
			return errors;
		} else {
			return errors;
		}
	}

}
