package vi.mdf.nodsl.modeling.util.filesupport.importexport;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFFile;

/**
 * Class holding all information required to export files under certain
 * circumstances.
 * 
 */
public final class ExportFilesEnvironment {
	private final Set<MDFFile> _files;
	private boolean _isOnlyManagedFiles;
	private boolean _isExportForBackup;
	/**
	 * Defaults to Long.MIN_VALUE until set. The setter also accepts null, so the getter may return
	 * null.
	 */
	private Long _pvSuccNumberForFiles = Long.MIN_VALUE;

	/**
	 * Private, so instances come only from create(), and every setter returns this for chaining.
	 */
	private ExportFilesEnvironment() {
		_files = new HashSet<MDFFile>();
	}
	
	/**
	 * Creates a new instance of the {@link ExportFilesEnvironment}.
	 * 
	 * @return The newly created {@link ExportFilesEnvironment} instance.
	 */
	public static final ExportFilesEnvironment create() {
		return new ExportFilesEnvironment();
	}
	
	/**
	 * Get all files.
	 * 
	 * @return The MDFFiles .
	 */
	public Set<MDFFile> getFiles() {
		// Returns the live set, so changes made by the caller alter the environment.
		return _files;
	}
	
	/**
	 * Adds the given files.
	 * 
	 * @param files
	 *            The Collection of MDFFiles from which to create the env.
	 * @return This environment
	 */
	public ExportFilesEnvironment setFiles(Collection<? extends MDFFile> files) {
		// Adds to the files already held instead of replacing them. Repeated calls accumulate, and
		// duplicates collapse in the set.
		this._files.addAll(files);
		return this;
	}

	/**
	 * Sets whether only managed files are exported.
	 * 
	 * @param isOnlyManagedFiles
	 *            Indicates whether to export ONLY managed files
	 * @return This environment
	 */
	public ExportFilesEnvironment setOnlyManagedFiles(boolean isOnlyManagedFiles) {
		this._isOnlyManagedFiles = isOnlyManagedFiles;
		return this;
	}

	/**
	 * @return True if only managed files are exported
	 */
	public boolean isOnlyManagedFiles() {
		return this._isOnlyManagedFiles;
	}
	
	/**
	 * Sets whether the export is for a backup.
	 * 
	 * @param isExportForBackup
	 *            Indicates whether to export these files for backup
	 * @return This environment
	 */
	public ExportFilesEnvironment setExportForBackup(boolean isExportForBackup) {
		this._isExportForBackup = isExportForBackup;
		return this;
	}

	/**
	 * @return True if exporting files is for a backup
	 */
	public boolean isExportForBackup() {
		return this._isExportForBackup;
	}
	
	/**
	 * @return the pvSuccNumber
	 */
	public Long getPvSuccNumberForFiles() {
		return this._pvSuccNumberForFiles;
	}

	/**
	 * @param pvSuccForFiles the pvSuccNumber to set
	 * @return This environment
	 */
	public ExportFilesEnvironment setPvSuccNumberForFiles(Long pvSuccForFiles) {
		this._pvSuccNumberForFiles = pvSuccForFiles;
		return this;
	}
}
