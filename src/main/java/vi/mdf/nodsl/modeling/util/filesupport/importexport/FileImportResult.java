package vi.mdf.nodsl.modeling.util.filesupport.importexport;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFFile;

/**
 * Class holding all information resulted from the file import.
 * 
 * The same structure is used for backup.
 * 
 */
public class FileImportResult extends FileExportResult {
	/**
	 * Each map holds one string per MDFFile, and adding the same MDFFile again replaces the
	 * earlier string.
	 */
	private final Map<MDFFile, String> _overwrittenFiles;
	private final Map<MDFFile, String> _lockedFiles;
	private final Set<MDFFile> _invalidDestinationFolders;
	private Map<MDFFile, String> _notDownloadedFils;
	private Map<MDFFile, String> _filesNotInZip;
	private boolean _isImmportCancled;

	/**
	 * Initializes all internal resources if required.
	 */
	public FileImportResult() {
		// The parent constructor creates the file map, so getZipErrors only reports errors for
		// files added through addFileToMDFFile.
		super();
		_overwrittenFiles = new HashMap<MDFFile, String>();
		_lockedFiles = new HashMap<MDFFile, String>();
		_invalidDestinationFolders = new HashSet<MDFFile>();
		_notDownloadedFils = new HashMap<MDFFile, String>();
		_filesNotInZip = new HashMap<MDFFile, String>();
		// Starts as not canceled and changes only through setImportCanceled.
		_isImmportCancled = false;
	}

	/**
	 * Adds a file which should be overwritten. The given {@link MDFFile}
	 * represents the managedFile.
	 * 
	 * @param mdfFile
	 * @param file
	 */
	public void addOverwrittenFile(MDFFile mdfFile, String file) {
		// A second call for the same MDFFile replaces the string stored earlier.
		this._overwrittenFiles.put(mdfFile, file);
	}

	/**
	 * Returns all files which should be overwritten
	 * 
	 * @return
	 */
	public Map<MDFFile, String> getOverwrittenFiles() {
		// Returns the live map, and the same holds for the other getters here.
		return _overwrittenFiles;
	}

	/**
	 * Adds a locked file
	 * 
	 * @param mdfFile
	 * @param file
	 */
	public void addLockedFile(MDFFile mdfFile, String file) {
		this._lockedFiles.put(mdfFile, file);
	}

	/**
	 * Returns a Map with all files and the corresponding fileId which are
	 * locked. The {@link MDFFile} represents the managedFile.
	 * 
	 * @return
	 */
	public Map<MDFFile, String> getLockedFiles() {
		return _lockedFiles;
	}

	/**
	 * Adds the destination folder of the {@link MDFFile} as invalid folder to
	 * the result.
	 * 
	 * @param file
	 */
	public void addInvalidDestionationFolder(MDFFile file) {
		// Backed by a set, so adding the same MDFFile twice keeps one entry.
		this._invalidDestinationFolders.add(file);
	}

	/**
	 * Returns a set with all invalid destination folders.
	 * 
	 * @return
	 */
	public Set<MDFFile> getInvalidDestinationFolders() {
		return _invalidDestinationFolders;
	}

	/**
	 * Adds a {@link MDFFile} which isn't downloaded.
	 * 
	 * @param mdfFile
	 * @param file
	 */
	public void addNotDownloadedFiles(MDFFile mdfFile, String file) {
		// A later call for the same MDFFile replaces the earlier string.
		this._notDownloadedFils.put(mdfFile, file);
	}

	/**
	 * Returns a map with all {@link MDFFile} which aren't downloaded.
	 * The {@link MDFFile} represents always the runtime file.
	 * 
	 * @return
	 */
	public Map<MDFFile, String> getNotDownloadedFiles() {
		return _notDownloadedFils;
	}

	/**
	 * Adds a {@link MDFFile} which is not zipped as it's resource is not available.
	 * The {@link MDFFile} represents always the runtime file.
	 * 
	 * @param mdfFile
	 * @param fileName
	 */
	public void addFileNotInZip(MDFFile mdfFile, String fileName) {
		this._filesNotInZip.put(mdfFile, fileName);
	}

	/**
	 * Returns a map with all {@link MDFFile} which aren't included in the imported zip file
	 * The {@link MDFFile} represents always the managed file. The resource of it is the runtime file.
	 * 
	 * @return
	 */
	public Map<MDFFile, String> getFilesNotInZip() {
		return _filesNotInZip;
	}

	/**
	 * Returns the import status
	 * 
	 * @return true if import canceled, else false
	 */
	public boolean isImportCanceled() {
		return _isImmportCancled;
	}

	/**
	 * Sets the import status
	 * 
	 * @param status
	 *            true to set the import as canceled
	 */
	public void setImportCanceled(boolean status) {
		this._isImmportCancled = status;
	}
}
