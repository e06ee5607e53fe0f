/*
 * Collects what a file import leaves behind: a set of snapshots of missing files and a map from a
 * runtime file's UUID to an ImportedFileInformation holding the imported file and its checksum.
 * Every lookup by runtime file goes through getUUID, so getImportedFile and getFileOfImportedFile
 * only find what addFilesImported registered under the same UUID. Registering a UUID again
 * replaces its earlier entry.
 */
package vi.mdf.nodsl.modeling.util.filesupport.importexport;

import aquintos.mdf.filesupport.IFileResource;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFFile;

public class FilesImportInformation {
	
	/**
	 * MissingFileInformation does not override equals or hashCode, so two instances with equal
	 * values are both kept in this set.
	 */
	private Set<MissingFileInformation> _missingFileInformation = new HashSet<MissingFileInformation>();
	private Map<String, ImportedFileInformation> _filesImported = new HashMap<String, ImportedFileInformation>();
		
	/**
	 * Serializable snapshot of a missing file's UUID, file id, name and path, copied from the
	 * IFileResource when constructed.
	 */
	public static class MissingFileInformation implements Serializable{
		private static final long serialVersionUID = -5112762302850944006L;
		
		/**
		 * Leaves every field null.
		 */
		public MissingFileInformation() {
		}
		
		private String _uuid;
		private String _originalFileId;
		private String _fileName;
		private String _path;
		
		public MissingFileInformation(final IFileResource missingFile) {
			_uuid = missingFile.getMDFFile().getUUID();
			_originalFileId = missingFile.getFileId();
			_fileName = missingFile.getFileName();
			_path = missingFile.getPath();
		}

		public String getUuid() {
			return _uuid;
		}

		public String getOriginalFileId() {
			return _originalFileId;
		}

		public String getFileName() {
			return _fileName;
		}

		public String getPath() {
			return _path;
		}

	}

	/**
	 * Gets a read only view of the {@link MissingFileInformation}s.
	 * 
	 * @return the missing file information.
	 * @see #addMissingFileInformation(MissingFileInformation)
	 */
	public Set<MissingFileInformation> getMissingFileInformation() {
		// This is a live view, so files added later through addMissingFileInformation also show up
		// in a view obtained earlier.
		return Collections.unmodifiableSet(_missingFileInformation);
	}

	/**
	 * Adds a missing file to this info.
	 * 
	 * @param missingFile
	 *            The missing file to register.
	 * @see #getMissingFileInformation()
	 */
	public void addMissingFileInformation(MissingFileInformation missingFile) {
		_missingFileInformation.add(missingFile);
	}

	/**
	 * Clears all files already imported.
	 */
	protected void clearFilesImported() {
		// Assigns a new map instead of clearing the old one, so a key set obtained earlier from
		// getUuidsOfImportedFiles still holds the old UUIDs.
		_filesImported = new HashMap<String, ImportedFileInformation>();
	}

	public ImportedFileInformation getImportedFile(MDFFile runtimeFile) {
		return _filesImported.get(runtimeFile.getUUID());
	}

	public Set<String> getUuidsOfImportedFiles() {
		// Live key set of the current map; removing a UUID from it also removes that file's entry.
		return this._filesImported.keySet();
	}
	
	public File getFileOfImportedFile(MDFFile runtimeFile) {
		ImportedFileInformation importedFileInformation = _filesImported.get(runtimeFile.getUUID());

		// Returns null when no file was registered for this runtime file's UUID.
		if (importedFileInformation == null) {
			return null;
		} else {
			return importedFileInformation.getFile();
		}
	}

	public void addFilesImported(MDFFile rtFile, File file) {
		// The checksum is computed now by the file manager of the runtime file's outermost
		// package, so it reflects the file's content at the time it is registered.
		final String checkSum = rtFile.mdfGetOutermostPackage().getFileManager().calculateChecksum(file);

		final ImportedFileInformation importedFileInformation = new ImportedFileInformation(file, checkSum);
		_filesImported.put(rtFile.getUUID(), importedFileInformation);

	}

}
