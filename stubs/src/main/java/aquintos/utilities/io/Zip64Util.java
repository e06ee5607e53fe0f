// Stand-in for the platform API type aquintos.utilities.io.Zip64Util, written from its callers in this plug-in.
package aquintos.utilities.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

import aquintos.utilities.Pair;
import vi.status.nodsl.base.IResultStatus;

/** ZIP helpers for large archives (java.util.zip writes ZIP64 records where needed). See {@link ZIPUtil}. */
public final class Zip64Util {
	private Zip64Util() {
	}

	/**
	 * Adds the file, or the files below the directory, to the ZIP stream. The entry name of a file is its absolute
	 * path without the first lengthOfPathToParent characters ('/' separated), below the root folder if one is given.
	 * Files that cannot be read are added to errorFiles (if given; else the exception is thrown).
	 *
	 * @param entriesToIgnore names (entry names or file names) to leave out, may be null
	 * @param entryIdentifier identifier stored with each entry, may be null
	 */
	public static void addFileRecursively(ZipOutputStream zipOut, String rootFolderInZip, File file, int lengthOfPathToParent,
		Collection<String> entriesToIgnore, String entryIdentifier, List<Pair<File, Throwable>> errorFiles,
		IProgressMonitor monitor) throws IOException {
		ZIPUtil.checkCanceled(monitor);
		if (entriesToIgnore != null && entriesToIgnore.contains(file.getName())) {
			return;
		}
		String relativeName = file.getAbsolutePath().substring(lengthOfPathToParent).replace('\\', '/');
		String entryName = rootFolderInZip == null ? relativeName : rootFolderInZip + "/" + relativeName;
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children == null || children.length == 0) {
				zipOut.putNextEntry(ZIPUtil.createEntry(entryName + "/", entryIdentifier));
				zipOut.closeEntry();
				return;
			}
			Arrays.sort(children);
			for (File child : children) {
				addFileRecursively(zipOut, rootFolderInZip, child, lengthOfPathToParent, entriesToIgnore, entryIdentifier,
					errorFiles, monitor);
			}
			return;
		}
		if (entriesToIgnore != null && entriesToIgnore.contains(entryName)) {
			return;
		}
		InputStream in;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
		} catch (IOException e) {
			if (errorFiles == null) {
				throw e;
			}
			errorFiles.add(new Pair<>(file, e));
			return;
		}
		try (InputStream fileIn = in) {
			writeEntry(zipOut, entryName, entryIdentifier, file, fileIn);
		}
	}

	/** Writes each file of the environment under its entry name, leaving out the ignored entries. */
	public static void zipEntries(ZipOutputStream zipOut, ZipEnvirnoment environment, IProgressMonitor monitor)
		throws IOException {
		for (Map.Entry<String, File> entry : environment.getZipEntries().entrySet()) {
			ZIPUtil.checkCanceled(monitor);
			if (isIgnored(entry.getKey(), environment.getEntriesToIgnore())) {
				continue;
			}
			File file = entry.getValue();
			try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
				writeEntry(zipOut, entry.getKey(), null, file, in);
			}
		}
	}

	/** Extracts each entry named in the environment to its files; entries missing in the archive are skipped. */
	public static IResultStatus<List<Pair<File, Throwable>>> unzipEntries(ZipFile zipFile, UnzipEnvironment environment,
		IProgressMonitor monitor) throws IOException {
		return ZIPUtil.extractEntries(zipFile, environment, monitor);
	}

	/** Rewrites the archive without the named entries. */
	public static void deleteEntry(File zipFile, Collection<String> entryNames) throws IOException {
		if (entryNames == null || entryNames.isEmpty() || !zipFile.isFile()) {
			return;
		}
		File temporary = File.createTempFile(zipFile.getName(), ".tmp", zipFile.getAbsoluteFile().getParentFile());
		try {
			try (ZipFile source = new ZipFile(zipFile);
				ZipOutputStream target = new ZipOutputStream(Files.newOutputStream(temporary.toPath()))) {
				for (Enumeration<? extends ZipEntry> entries = source.entries(); entries.hasMoreElements();) {
					ZipEntry entry = entries.nextElement();
					if (entryNames.contains(entry.getName())) {
						continue;
					}
					ZipEntry copy = new ZipEntry(entry.getName());
					copy.setTime(entry.getTime());
					copy.setExtra(entry.getExtra());
					copy.setComment(entry.getComment());
					target.putNextEntry(copy);
					if (!entry.isDirectory()) {
						try (InputStream in = source.getInputStream(entry)) {
							IOUtils.copy(in, target);
						}
					}
					target.closeEntry();
				}
			}
			Files.move(temporary.toPath(), zipFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			Files.deleteIfExists(temporary.toPath());
		}
	}

	private static void writeEntry(ZipOutputStream zipOut, String entryName, String identifier, File file, InputStream in)
		throws IOException {
		ZipEntry zipEntry = ZIPUtil.createEntry(entryName, identifier);
		zipEntry.setTime(file.lastModified());
		zipOut.putNextEntry(zipEntry);
		IOUtils.copy(in, zipOut);
		zipOut.closeEntry();
	}

	private static boolean isIgnored(String entryName, Collection<String> entriesToIgnore) {
		if (entriesToIgnore.contains(entryName)) {
			return true;
		}
		for (String segment : entryName.split("/")) {
			if (entriesToIgnore.contains(segment)) {
				return true;
			}
		}
		return false;
	}
}
