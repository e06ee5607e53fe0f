/*
 * Describes where one MDFFile is unpacked and under which zip entry names it may be found. The
 * constructor derives a destination path from destDir and the file name. It also builds two
 * candidate entry names, each a prefix, a slash and the file name: one from the file id, possibly
 * rewritten, and one from the original UUID with its context parts cleared.
 * mergeUnzipEntryAndRelatedFiles registers the destination path under both names, so either name
 * finds it.
 */
package vi.mdf.nodsl.modeling.util.filesupport.importexport;

import aquintos.mdf.filesupport.IMDFFileManager;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ru.novosoft.mdf.ext.MDFFile;

final class UnzipEntryWrapper {
	
	static final String ENTRY_TOKEN_SEPARATOR = "/";
	
	protected MDFFile _mdfFile;
	protected IPath _destFilePath;
	protected String _fileId;
	
	private ComposedUUID _contextLessUuid;
	private String _adaptedFileId;
	private String _fileName;

	
	protected UnzipEntryWrapper(final MDFFile file,
								final String destDir,
								final boolean transfer2NewStrucutre,
								final String originalUuid) {
		
		_mdfFile = file;
		_fileName = _mdfFile.getFile().getFileNameFromMDFFile();
		// For example, destDir "out" and file name "a.txt" give the path "out/a.txt".
		_destFilePath = new Path(destDir).append(_fileName);
		
		_fileId = _mdfFile.mdfGetFileID();
		_adaptedFileId = _fileId;
		_contextLessUuid = ComposedUUIDParser.parseComposedUUID(originalUuid);
		_contextLessUuid.setContextUUID(null);
		_contextLessUuid.setLocalReuseSequence(-1);
		
		if (transfer2NewStrucutre) {
			// The file id's first character is replaced by the prefix; for example, the id "Xabc"
			// becomes the prefix followed by "abc". This needs a non-empty file id.
			_adaptedFileId = IMDFFileManager.OLD_NON_COMMITED_FILEID_PREFIX.concat(_fileId.substring(1));
		}
	}
	
	public String getFileIdBasedEntryName() {
		return _adaptedFileId.concat(ENTRY_TOKEN_SEPARATOR).concat(_fileName);
	}
	
	public String getContextLessUuidBasedEntryName() {
		return _contextLessUuid.toString().concat(ENTRY_TOKEN_SEPARATOR).concat(_fileName);
	}
	
	public IPath getDestFilePath() {
		return _destFilePath;
	}
	
	public static void mergeUnzipEntryAndRelatedFiles(UnzipEntryWrapper zipEntryWrapper, Map<String, Set<String>> zipEntriesToRelatedFileNames) {
		//if we check before adding than we can not add the same file name for two different entries. The entry is more important here.
		//so just add and do not check if the file name is in the set.
		String zipEntryName = zipEntryWrapper.getFileIdBasedEntryName();
		// Each entry name maps to a set, so several wrappers sharing an entry name all keep their
		// destination paths.
		Set<String> fileNames = zipEntriesToRelatedFileNames.get(zipEntryName);
		if (fileNames == null) {
			fileNames = new HashSet<String>();
			zipEntriesToRelatedFileNames.put(zipEntryName, fileNames);
		}
		fileNames.add(zipEntryWrapper.getDestFilePath().toString());
		
		zipEntryName = zipEntryWrapper.getContextLessUuidBasedEntryName();
		fileNames = zipEntriesToRelatedFileNames.get(zipEntryName);
		if (fileNames == null) {
			fileNames = new HashSet<String>();
			zipEntriesToRelatedFileNames.put(zipEntryName, fileNames);
		}
		fileNames.add(zipEntryWrapper.getDestFilePath().toString());	
	}
}
