// Stand-in repository: the file manager (IMDFFileManager) of an in-memory repository, set with MemRepository.setFileManager.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

import aquintos.log.utility.WorkBenchWorkspaceHelper;
import aquintos.mdf.filesupport.CheckForNewerDocumentsEnvironment;
import aquintos.mdf.filesupport.FileStoreData;
import aquintos.mdf.filesupport.GetFilesAndRichTextsEnvironment;
import aquintos.mdf.filesupport.IFileLocationManager;
import aquintos.mdf.filesupport.IMDFFileManager;
import aquintos.mdf.filesupport.IMDFResource;
import aquintos.mdf.filesupport.PutFilesEnvironment;
import aquintos.mdf.filesupport.PutRichTextsEnvironment;
import aquintos.mdf.filesupport.richtext.IRichTextResource;
import aquintos.mdf.filesupport.richtext.StorableRichText;
import aquintos.utilities.Pair;
import aquintos.utilities.status.ResultStatus;
import aquintos.uuid.UUIDFactory;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.MDFRichText;

import vi.status.nodsl.base.IResultStatus;

/**
 * A file manager registered to the model import/export configuration file of its repository (given by that file
 * object; a clone of it, same UUID, counts as that file too). It works in a folder of its own:
 * <ul>
 * <li>{@code files/<folder of the file object>/<file name>}: the local copies of file objects that have none set
 * (see {@link MemFile#setLocalFile}); the folder is the file object's UUID with file-system-safe characters;</li>
 * <li>{@code repository/<file id>/<file name>}: the "repository" copies stored by {@link #putFiles} (a new file id
 * each, unless the file id is kept) and fetched by {@link #getFiles};</li>
 * <li>rich texts stored by {@link #putRichTexts} are kept by file id with their ODF entries and loaded back into
 * {@link MemRichText} values.</li>
 * </ul>
 * Managed files, their workspace definitions and configuration files are the file objects marked so.
 */
public final class MemFileManager implements IMDFFileManager {
	/** Prefix of the file ids this manager hands out. */
	public static final String FILE_ID_PREFIX = "F";

	private final String _id;
	private final MDFFile _configurationFile;
	private File _folder;
	private final AtomicInteger _nextFileId = new AtomicInteger();
	private final Map<String, String> _managedFiles = new HashMap<>();
	private final Set<String> _workspaceDefinitions = new HashSet<>();
	private final Set<String> _configFiles = new HashSet<>();
	private final Set<String> _forcedUploads = new LinkedHashSet<>();
	private final Map<String, Map<String, byte[]>> _storedRichTexts = new HashMap<>();
	private int _modelInit;

	/** configurationFile: the file the manager is registered to (null: none); its folder: a new one in the workspace. */
	public MemFileManager(String id, MDFFile configurationFile) {
		this(id, configurationFile, null);
	}

	/** folder: the folder of the manager's local and repository copies (null: a new folder in the workspace on first use). */
	public MemFileManager(String id, MDFFile configurationFile, File folder) {
		_id = id;
		_configurationFile = configurationFile;
		_folder = folder;
	}

	/** The folder of the manager, made on first use. */
	public synchronized File getFolder() {
		if (_folder == null) {
			try {
				_folder = Files.createTempDirectory(WorkBenchWorkspaceHelper.getWorkspaceFolderAsFile("", true).toPath(),
						"standin-files").toFile();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return _folder;
	}

	/** The folder of the local copies. */
	public File getLocalFilesFolder() {
		return new File(getFolder(), "files");
	}

	/** The "repository" copy stored under the file id (null: none). */
	public File getStoredFile(String fileId) {
		File[] files = fileId == null ? null : new File(new File(getFolder(), "repository"), fileId).listFiles();
		return files == null || files.length == 0 ? null : files[0];
	}

	/** The stored ODF entries of a rich text (null: none stored under that file id). */
	public Map<String, byte[]> getStoredRichText(String fileId) {
		return _storedRichTexts.get(fileId);
	}

	/** The local copy of the file object in the manager's folder (whether it exists or not). */
	File localCopyOf(MDFFile file) {
		String name = file.mdfGetOrigFileName();
		if (name == null || name.isEmpty() || file.getUUID() == null) {
			return null;
		}
		return new File(new File(getLocalFilesFolder(), file.getUUID().replaceAll("[^A-Za-z0-9._-]", "_")), name);
	}

	/** Marks the file object as managed file (directory: its folder when it has no workspace definition, may be null). */
	public void setManagedFile(MDFFile file, String directory) {
		_managedFiles.put(file.getUUID(), directory);
	}

	public void setManagedFilesWorkspaceDefinition(MDFFile file, boolean workspaceDefinition) {
		mark(_workspaceDefinitions, file, workspaceDefinition);
	}

	public void setConfigFile(MDFFile file, boolean configFile) {
		mark(_configFiles, file, configFile);
	}

	/** The file objects (UUIDs) whose upload is forced at the next commit. */
	public Set<String> getForcedUploads() {
		return _forcedUploads;
	}

	/** Whether an execWithEnabledModelInit is open. */
	public synchronized boolean isModelInitEnabled() {
		return _modelInit > 0;
	}

	private static void mark(Set<String> uuids, MDFFile file, boolean marked) {
		if (marked) {
			uuids.add(file.getUUID());
		} else {
			uuids.remove(file.getUUID());
		}
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public boolean isModelImExportConfigurationFile(MDFFile file) {
		return _configurationFile != null && file != null && _configurationFile.getUUID().equals(file.getUUID());
	}

	@Override
	public IFileLocationManager getFileLocationManager() {
		return new LocationManager();
	}

	@Override
	public boolean isManagedFile(MDFFile file) {
		return file != null && _managedFiles.containsKey(file.getUUID());
	}

	@Override
	public boolean isManagedFilesWorkspaceDefiniton(MDFFile file) {
		return file != null && _workspaceDefinitions.contains(file.getUUID());
	}

	@Override
	public boolean isConfigFile(MDFFile file) {
		return file != null && _configFiles.contains(file.getUUID());
	}

	/** The file objects (not removed) of the repository contained in (or being) one of the given objects. */
	@Override
	public Collection<MDFFile> getRelatedMdfFiles(Collection<? extends MDFObject> mdfObjects) {
		Set<MDFFile> files = new LinkedHashSet<>();
		if (mdfObjects.isEmpty()) {
			return files;
		}
		Set<MDFObject> roots = new HashSet<>(mdfObjects);
		for (MDFObject object : mdfObjects.iterator().next().mdfGetOutermostPackage().getUUID2MDFObject().values()) {
			if (!(object instanceof MDFFile) || object.mdfIsRemoved()) {
				continue;
			}
			for (Object parent = object; parent != null; parent = ((MDFObject) parent).refImmediateComposite()) {
				if (roots.contains(parent)) {
					files.add((MDFFile) object);
					break;
				}
			}
		}
		return files;
	}

	@Override
	public IMDFResource getResourceFromDirectory(MDFFile file, IPath directory) {
		return new FileResource(file, directory.append(file.mdfGetOrigFileName()).toFile());
	}

	@Override
	public IRichTextResource getResource(MDFRichText richText) {
		return new RichTextResource(richText);
	}

	/** The MD5 of the content in hex (null: no such file). */
	@Override
	public String calculateChecksum(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
		} catch (IOException | NoSuchAlgorithmException e) {
			throw new IllegalStateException("no check sum of " + file, e);
		}
	}

	@Override
	public boolean compareChecksum(String checkSum1, String checkSum2) {
		return checkSum1 == null ? checkSum2 == null : checkSum1.equalsIgnoreCase(checkSum2);
	}

	@Override
	public void forceUploadDuringNextCommit(MDFFile file) {
		_forcedUploads.add(file.getUUID());
	}

	@Override
	public synchronized MDFAutoCloseable execWithEnabledModelInit() {
		_modelInit++;
		return () -> {
			synchronized (this) {
				_modelInit--;
			}
		};
	}

	/**
	 * Copies the stored content of each file resource to its local file, and loads the stored entries into each rich
	 * text resource's {@link MemRichText}; a resource with nothing stored under its file id is an error.
	 */
	@Override
	public IStatus getFiles(GetFilesAndRichTextsEnvironment environment, IProgressMonitor monitor) {
		MultiStatus status = new MultiStatus(_id, 0, "get files", null);
		for (IMDFResource resource : environment.getResources()) {
			if (resource instanceof IRichTextResource richTextResource) {
				Map<String, byte[]> entries = _storedRichTexts.get(resource.getFileId());
				if (entries != null && richTextResource.getRichText() instanceof MemRichText richText) {
					entries.forEach(richText::putContent);
					richText.setLoadedFromDatabase(true);
					continue;
				}
				status.add(Status.error("rich text not in the repository: " + resource.getFileId()));
				continue;
			}
			File stored = getStoredFile(resource.getFileId());
			File target = resource.getFile();
			if (stored == null || target == null) {
				status.add(Status.error("file not in the repository: " + resource.getFileId()));
				continue;
			}
			try {
				Files.createDirectories(target.getAbsoluteFile().getParentFile().toPath());
				Files.copy(stored.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			} catch (IOException e) {
				status.add(Status.error("could not fetch " + target, e));
			}
		}
		return status;
	}

	/**
	 * Stores the local copy of each resource as the repository copy under its file id: a new one unless the file id
	 * is kept (a not committed file id always gets a new one); the file object gets the file id, the check sum of
	 * the store data, the size and the times. A resource without local copy is an error.
	 */
	@Override
	public IStatus putFiles(PutFilesEnvironment environment, IProgressMonitor monitor) {
		MultiStatus status = new MultiStatus(_id, 0, "put files", null);
		for (Map.Entry<IMDFResource, FileStoreData> entry : environment.getResourceToStore().entrySet()) {
			IMDFResource resource = entry.getKey();
			MDFFile file = resource.getMDFFile();
			File local = resource.getFile();
			if (!resource.hasLocalCopy()) {
				status.add(Status.error("no local copy of " + file.getUUID()));
				continue;
			}
			String fileId = resource.getFileId();
			if (!environment.isKeepFileId() || fileId == null || fileId.isEmpty() || fileId.startsWith(NON_COMMITED_FILEID_PREFIX)
					|| fileId.startsWith(OLD_NON_COMMITED_FILEID_PREFIX)) {
				fileId = newFileId();
			}
			try {
				File target = new File(new File(new File(getFolder(), "repository"), fileId), local.getName());
				Files.createDirectories(target.getParentFile().toPath());
				Files.copy(local.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			} catch (IOException e) {
				status.add(Status.error("could not store " + local, e));
				continue;
			}
			file.mdfSetFileID(fileId, this);
			file.mdfSetCheckSum(entry.getValue().getCheckSum(), this);
			file.mdfSetFileSize(local.length(), this);
			if (file.mdfGetFileCreationTime() == null) {
				file.mdfSetFileCreationTime(new Date(local.lastModified()), this);
			}
			file.mdfSetFileLastModificationTime(new Date(local.lastModified()), this);
			_forcedUploads.remove(file.getUUID());
		}
		return status;
	}

	/**
	 * Stores the local ODF entries of each rich text under its file id: a new one unless the file id is kept (a not
	 * committed one always gets a new one), set on the rich text when it is a {@link MemRichText}. A rich text without
	 * local content is an error.
	 */
	@Override
	public IStatus putRichTexts(PutRichTextsEnvironment environment, IProgressMonitor monitor) {
		MultiStatus status = new MultiStatus(_id, 0, "put rich texts", null);
		for (StorableRichText storable : environment.getStorableRichTexts()) {
			MDFRichText richText = storable.getRichText();
			Map<String, byte[]> entries = new HashMap<>();
			for (Map.Entry<String, Pair<byte[], Boolean>> entry : richText.getAllRichTextContent(false).entrySet()) {
				if (!Boolean.TRUE.equals(entry.getValue().getValue2())) {
					entries.put(entry.getKey(), entry.getValue().getValue1());
				}
			}
			if (entries.isEmpty()) {
				status.add(Status.error("no content of rich text " + richText.getUUID()));
				continue;
			}
			String fileId = richText.getFileId();
			if (!environment.isKeepFileId() || fileId == null || fileId.isEmpty() || fileId.startsWith(NON_COMMITED_FILEID_PREFIX)
					|| fileId.startsWith(OLD_NON_COMMITED_FILEID_PREFIX)) {
				fileId = newFileId();
				if (richText instanceof MemRichText memRichText) {
					memRichText.setFileId(fileId);
				}
			}
			_storedRichTexts.put(fileId, entries);
		}
		return status;
	}

	/** The stored "content.xml" of the resource's rich text (an error if nothing is stored under its file id). */
	@Override
	public IResultStatus<String> loadRichTextContent(IRichTextResource resource) {
		Map<String, byte[]> entries = _storedRichTexts.get(resource.getFileId());
		if (entries == null || entries.get("content.xml") == null) {
			return new ResultStatus<>(Status.error("rich text not in the repository: " + resource.getFileId()));
		}
		return ResultStatus.createOK(new String(entries.get("content.xml"), StandardCharsets.UTF_8));
	}

	/**
	 * Takes in local changes: each file object of the repository whose local copy differs from its check sum gets
	 * the new check sum, size and modification time and is uploaded at the next commit.
	 */
	@Override
	public void checkForNewerDocumentsAvailable(CheckForNewerDocumentsEnvironment environment, IProgressMonitor monitor) {
		List<MDFObject> objects = new ArrayList<>(environment.getOutermostPackage().getUUID2MDFObject().values());
		for (MDFObject object : objects) {
			if (!(object instanceof MDFFile file) || object.mdfIsRemoved() || file.getFile() == null || !file.getFile().hasLocalCopy()) {
				continue;
			}
			File local = file.getFile().getFile();
			String checkSum = calculateChecksum(local);
			if (!compareChecksum(file.mdfGetCheckSum(), checkSum)) {
				file.mdfSetCheckSum(checkSum, this);
				file.mdfSetFileSize(local.length(), this);
				file.mdfSetFileLastModificationTime(new Date(local.lastModified()), this);
				forceUploadDuringNextCommit(file);
			}
		}
	}

	private String newFileId() {
		return FILE_ID_PREFIX + _nextFileId.incrementAndGet() + "-" + UUIDFactory.generateGUID();
	}

	/** Where the local copies lie. */
	private final class LocationManager implements IFileLocationManager {
		/**
		 * The folder of the local copies as a path relative to the workspace root when it lies below it (a workspace
		 * path), else its absolute path.
		 */
		@Override
		public IPath getRootFilesDirectoryInWorkspace(MDFOutermostPackage outermostPackage) {
			IPath folder = Path.fromOSString(getLocalFilesFolder().getAbsolutePath());
			IPath workspace = Path.fromOSString(WorkBenchWorkspaceHelper.getWorkspaceFolderAsFile("", false).getAbsolutePath());
			return workspace.isPrefixOf(folder) ? folder.makeRelativeTo(workspace) : folder;
		}

		/** The folder of the backup copies of the given version: {@code backup-<version>} in the manager's folder. */
		@Override
		public IPath getRootFilesDirectoryInWorkspaceForBackup(MDFOutermostPackage outermostPackage, long pvSuccNumberForFiles) {
			return Path.fromOSString(new File(getFolder(), "backup-" + pvSuccNumberForFiles).getAbsolutePath());
		}

		@Override
		public IPath getFileDirectoryInDefaultFilesWorkspace(MDFFile file, boolean forceFetch, IPath rootFolder) {
			return rootFolder.append(file.getUUID().replaceAll("[^A-Za-z0-9._-]", "_"));
		}

		/** The configuration file's folder in the manager's folder: {@code configuration}. */
		@Override
		public String getDirectoryForImExportConfigurationFile(MDFFile file) {
			return new File(getFolder(), "configuration").getAbsolutePath();
		}

		/** The directory given with {@link MemFileManager#setManagedFile} (null: none). */
		@Override
		public String getDirectoryForManagedFileWithoutWorkspaceDefinition(MDFFile file) {
			return _managedFiles.get(file.getUUID());
		}
	}

	/** A file object's content at a given place. */
	private static final class FileResource implements IMDFResource {
		private final MDFFile _file;
		private final File _local;

		FileResource(MDFFile file, File local) {
			_file = file;
			_local = local;
		}

		@Override
		public MDFFile getMDFFile() {
			return _file;
		}

		@Override
		public File getFile() {
			return _local;
		}

		@Override
		public String getFileId() {
			return _file.mdfGetFileID();
		}

		@Override
		public String getCheckSum() {
			return _file.mdfGetCheckSum();
		}

		@Override
		public long getSize() {
			return _file.mdfGetFileSize();
		}

		@Override
		public boolean hasLocalCopy() {
			return _local.isFile();
		}

		@Override
		public String getLocation() {
			return _local.getAbsoluteFile().getParent();
		}

		@Override
		public String getFileNameFromMDFFile() {
			return _file.mdfGetOrigFileName();
		}

		@Override
		public void rename(String newFileName) {
			throw new UnsupportedOperationException("a resource in a directory is not renamed");
		}
	}

	/** A rich text as a resource: its file id, no local file. */
	private static final class RichTextResource implements IRichTextResource {
		private final MDFRichText _richText;

		RichTextResource(MDFRichText richText) {
			_richText = richText;
		}

		@Override
		public MDFRichText getRichText() {
			return _richText;
		}

		@Override
		public MDFFile getMDFFile() {
			return null;
		}

		@Override
		public File getFile() {
			return null;
		}

		@Override
		public String getFileId() {
			return _richText.getFileId();
		}

		@Override
		public String getCheckSum() {
			return null;
		}

		@Override
		public long getSize() {
			Map<String, byte[]> entries = _richText.getRichTextContent();
			return entries == null ? 0 : entries.values().stream().mapToLong(bytes -> bytes.length).sum();
		}

		@Override
		public boolean hasLocalCopy() {
			return false;
		}

		@Override
		public String getLocation() {
			return null;
		}

		@Override
		public String getFileNameFromMDFFile() {
			return null;
		}

		@Override
		public void rename(String newFileName) {
			throw new UnsupportedOperationException("a rich text resource is not renamed");
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof RichTextResource other && other._richText.equals(_richText);
		}

		@Override
		public int hashCode() {
			return _richText.hashCode();
		}
	}
}
