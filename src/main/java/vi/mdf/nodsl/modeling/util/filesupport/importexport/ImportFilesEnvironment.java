package vi.mdf.nodsl.modeling.util.filesupport.importexport;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

/**
 * Class holding all information required to import files under certain
 * circumstances.
 * 
 */
public final class ImportFilesEnvironment {
	/**
	 * Backed by a set, so duplicates collapse.
	 */
	private final Set<MDFFile> _files;
	private final Map<String, String> _newUuid2OldUuidMapping;
	private boolean _isImportFromBackup = false;
	private boolean _isConfirmImportOfManagedFiles;
	private boolean _isOverwriteLockedFiles;
	private boolean _isShowOverwrittenFiles;
	/**
	 * Null until setOutermostPackage is called.
	 */
	private MDFOutermostPackage _outermostPacakge;
	private File _inputFile;
	private boolean _isImportFromInitModel = false;

	/**
	 * Private, so instances come only from create().
	 */
	private ImportFilesEnvironment() {
		_files = new HashSet<MDFFile>();
		_newUuid2OldUuidMapping = new HashMap<String, String>();
	}

	/**
	 * Creates a new instance of the {@link ImportFilesEnvironment}.
	 * 
	 * @return The newly created {@link ImportFilesEnvironment} instance.
	 */
	public static ImportFilesEnvironment create() {
		// Every setter returns this, so the calls can be chained.
		return new ImportFilesEnvironment();
	}

	/**
	 * @return The input file
	 */
	public File getInputFile() {
		return this._inputFile;
	}

	/**
	 * Set the input file.
	 * 
	 * @param inputFile
	 *            The inputFile which helps to decide whether this is an import
	 *            from backup
	 * 
	 * @return This environment
	 * @see #setImportFromBackup(boolean)
	 */
	public ImportFilesEnvironment setInputFile(File inputFile) {
		this._inputFile = inputFile;
		return this;
	}

	/**
	 * @return The outermost package which helps to find the correct path to the
	 *         files
	 */
	public MDFOutermostPackage getOutermostPackage() {
		return this._outermostPacakge;
	}

	/**
	 * Set the outermost package.
	 * 
	 * @param outermostPacakge
	 *            Helps to find
	 * @return This environment
	 * @see #setImportFromBackup(boolean)
	 */
	public ImportFilesEnvironment setOutermostPackage(MDFOutermostPackage outermostPacakge) {
		this._outermostPacakge = outermostPacakge;
		return this;
	}

	/**
	 * @return True to show overwritten files.
	 */
	public boolean isShowOverwrittenFiles() {
		return this._isShowOverwrittenFiles;
	}

	/**
	 * @param isShowOverwrittenFiles
	 *            Whether to show overwritten files
	 * @return This environment
	 * @see #setImportFromBackup(boolean)
	 */
	public ImportFilesEnvironment setShowOverwrittenFiles(boolean isShowOverwrittenFiles) {
		this._isShowOverwrittenFiles = isShowOverwrittenFiles;
		return this;
	}

	/**
	 * @return True to overwrite locked files
	 */
	public boolean isOverwriteLockedFiles() {
		return this._isOverwriteLockedFiles;
	}

	/**
	 * @param isOverwriteLockedFiles
	 *            Whether to overwrite locked files
	 * @return This environment
	 * @see #setImportFromBackup(boolean)
	 */
	public ImportFilesEnvironment setOverwriteLockedFiles(boolean isOverwriteLockedFiles) {
		this._isOverwriteLockedFiles = isOverwriteLockedFiles;
		return this;
	}

	/**
	 * @return True if confirmed to import managed files
	 */
	public boolean isConfirmImportOfManagedFiles() {
		return this._isConfirmImportOfManagedFiles;
	}

	/**
	 * @param isConfirmImportOfManagedFiles
	 *            Whether managed files are to be imported
	 * @return This environment
	 * @see #setImportFromBackup(boolean)
	 */
	public ImportFilesEnvironment setConfirmImportOfManagedFiles(boolean isConfirmImportOfManagedFiles) {
		this._isConfirmImportOfManagedFiles = isConfirmImportOfManagedFiles;
		return this;
	}

	/**
	 * @return True if this is an import from a backup
	 */
	public boolean isImportFromBackup() {
		return this._isImportFromBackup;
	}

	/**
	 * @param isImportFromBackup
	 *            Whether to import from a backup
	 * @return This environment
	 */
	public ImportFilesEnvironment setImportFromBackup(boolean isImportFromBackup) {
		this._isImportFromBackup = isImportFromBackup;
		return this;
	}

	/**
	 * Get all files.
	 * 
	 * @return The MDFFiles to import.
	 */
	public Collection<MDFFile> getFiles() {
		// Returns the live set, typed as a Collection.
		return this._files;
	}

	/**
	 * Set all files to import.
	 * 
	 * @param files
	 *            The Collection of MDFFiles from which to create the env.
	 * @return This environment
	 */
	public ImportFilesEnvironment setFilesToImport(Collection<MDFFile> files) {
		// Adds to the files already held, so repeated calls and setElementsToImport all accumulate
		// into the same set.
		this._files.addAll(files);
		return this;
	}

	/**
	 * Sets and parses all runtime relevant MDFObjects of down stream elements.
	 * 
	 * @param elements
	 * @return This environment
	 * 
	 */
	public ImportFilesEnvironment setElementsToImport(Collection<MDFObject> elements) {
		for (MDFObject mdfObject : elements) {
			// The helper receives the same set that setFilesToImport fills.
			FileExportImportHelper.parseFileObjects(mdfObject, this._files);
		}
		return this;
	}

	/**
	 * Sets the mapping new uuid to old uuid of the imported element. As the
	 * managed file refers to the old uuid we need to compare with old uuid.
	 * 
	 * @param mapping
	 * 
	 * @return This {@link ImportFilesEnvironment}
	 */
	public ImportFilesEnvironment setNewUuid2OldUuidMpping(Map<String, String> mapping) {
		// A null or empty mapping leaves the current entries unchanged. Otherwise keys already
		// present are overwritten by the new values.
		if (mapping != null && !mapping.isEmpty()) {
			this._newUuid2OldUuidMapping.putAll(mapping);
		}
		return this;
	}

	/**
	 * Returns the new uuid to old uuid mapping of all imported files
	 * 
	 * @return an unmodifiable map
	 */
	public Map<String, String> getNewUuid2OldUuidMapping() {
		if (this._newUuid2OldUuidMapping == null) {
			return Collections.emptyMap();
		}
		// The view is read-only but reflects mappings added later.
		return Collections.unmodifiableMap(this._newUuid2OldUuidMapping);
	}

	/**
	 * Provides the parameter for determining if this managed file referenced by
	 * a runtime file, is imported from Init Model, so that it can go through
	 * validation.
	 * 
	 * @param isImportFromInitModel
	 * @return This environment
	 */
	public ImportFilesEnvironment setIsImportFromInitModel(boolean isImportFromInitModel) {
		this._isImportFromInitModel = isImportFromInitModel;
		return this;
	}

	/**
	 * @return True if the file is imported from Init Model.
	 */
	public boolean isImportFromInitModel() {
		return this._isImportFromInitModel;
	}
}
