// Stand-in for the platform API type aquintos.utilities.io.ZIPUtil, written from its callers in this plug-in.
package aquintos.utilities.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;

import aquintos.utilities.Pair;
import aquintos.utilities.status.ResultStatus;
import vi.status.nodsl.base.IResultStatus;

/**
 * ZIP helpers over java.util.zip. An entry may carry an <em>entry identifier</em> (e.g. "modelfile_V2"): it is
 * stored as an extra field block with the header id {@value #IDENTIFIER_HEADER_ID} holding the UTF-8 identifier.
 */
public final class ZIPUtil {
	static final int IDENTIFIER_HEADER_ID = 0x4941;

	private ZIPUtil() {
	}

	/** @return true if the file starts with a ZIP signature */
	public static boolean isZipArchive(File file) throws IOException {
		if (file == null || !file.isFile()) {
			return false;
		}
		try (InputStream in = new FileInputStream(file)) {
			return hasZipSignature(in);
		}
	}

	/** @return true if the content of the URL starts with a ZIP signature */
	public static boolean isZipArchive(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			return hasZipSignature(in);
		}
	}

	/**
	 * Extracts the entries of the stream (which is consumed and closed) into the target directory, keeping their
	 * paths. Entries with an ignored identifier are skipped; if root folders are given, only entries below them
	 * are taken; entries whose identifier the handler handles go to the handler instead of the directory.
	 *
	 * @param overwrite whether existing files are replaced (else they are kept)
	 * @param stopOnError whether the first failing entry ends the extraction
	 * @return OK, or a warning, with the files that could not be written and why
	 */
	public static IResultStatus<List<Pair<File, Throwable>>> unzipEntries(ZipInputStream zipIn, Set<String> rootFoldersToImport,
		Set<String> ignoredEntryIdentifiers, File targetDirectory, boolean overwrite, boolean stopOnError,
		IZipEntryHandler handler, IProgressMonitor monitor) throws IOException {
		List<Pair<File, Throwable>> errors = new ArrayList<>();
		try (ZipInputStream in = zipIn) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				checkCanceled(monitor);
				String name = entry.getName();
				String identifier = getIdentifier(entry);
				if (identifier != null && ignoredEntryIdentifiers != null && ignoredEntryIdentifiers.contains(identifier)) {
					continue;
				}
				if (rootFoldersToImport != null && !rootFoldersToImport.isEmpty()
					&& !rootFoldersToImport.contains(name.split("/", 2)[0])) {
					continue;
				}
				if (handler != null && identifier != null && handler.applicableEntrieIdentifier().contains(identifier)) {
					handler.handleEntry(entry, new NonClosingInputStream(in));
					continue;
				}
				File target = new File(targetDirectory, name);
				try {
					checkInside(targetDirectory, target);
					if (entry.isDirectory()) {
						mkdirs(target);
					} else if (overwrite || !target.exists()) {
						mkdirs(target.getParentFile());
						try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
							IOUtils.copy(in, out);
						}
						if (entry.getTime() != -1) {
							target.setLastModified(entry.getTime());
						}
					}
				} catch (IOException e) {
					errors.add(new Pair<>(target, e));
					if (stopOnError) {
						break;
					}
				}
			}
		}
		return result(errors);
	}

	/** Extracts each entry named in the environment to its files; entries missing in the archive are skipped. */
	public static IResultStatus<List<Pair<File, Throwable>>> unzipEntries(ZipFile zipFile, UnzipEnvironment environment,
		IProgressMonitor monitor) throws IOException {
		return extractEntries(zipFile, environment, monitor);
	}

	static IResultStatus<List<Pair<File, Throwable>>> extractEntries(ZipFile zipFile, UnzipEnvironment environment,
		IProgressMonitor monitor) throws IOException {
		List<Pair<File, Throwable>> errors = new ArrayList<>();
		for (Map.Entry<String, Set<String>> mapping : environment.getZipEntries().entrySet()) {
			checkCanceled(monitor);
			ZipEntry entry = zipFile.getEntry(mapping.getKey());
			if (entry == null || entry.isDirectory()) {
				continue;
			}
			for (String path : mapping.getValue()) {
				File target = new File(path);
				try {
					mkdirs(target.getParentFile());
					try (InputStream in = zipFile.getInputStream(entry);
						OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
						IOUtils.copy(in, out);
					}
					if (entry.getTime() != -1) {
						target.setLastModified(entry.getTime());
					}
				} catch (IOException e) {
					errors.add(new Pair<>(target, e));
				}
			}
		}
		return result(errors);
	}

	static IResultStatus<List<Pair<File, Throwable>>> result(List<Pair<File, Throwable>> errors) {
		if (errors.isEmpty()) {
			return ResultStatus.createOK(errors);
		}
		return new ResultStatus<>(IStatus.WARNING, null, errors.size() + " file(s) could not be extracted", null, errors);
	}

	/** @return a new entry of the given name carrying the identifier (if not null) */
	static ZipEntry createEntry(String name, String identifier) {
		ZipEntry entry = new ZipEntry(name);
		if (identifier != null) {
			byte[] text = identifier.getBytes(StandardCharsets.UTF_8);
			ByteBuffer extra = ByteBuffer.allocate(4 + text.length).order(ByteOrder.LITTLE_ENDIAN);
			extra.putShort((short) IDENTIFIER_HEADER_ID).putShort((short) text.length).put(text);
			entry.setExtra(extra.array());
		}
		return entry;
	}

	/** @return the identifier of the entry, or null if it has none */
	static String getIdentifier(ZipEntry entry) {
		byte[] extra = entry.getExtra();
		if (extra == null) {
			return null;
		}
		ByteBuffer blocks = ByteBuffer.wrap(extra).order(ByteOrder.LITTLE_ENDIAN);
		while (blocks.remaining() >= 4) {
			int headerId = blocks.getShort() & 0xFFFF;
			int size = blocks.getShort() & 0xFFFF;
			if (size > blocks.remaining()) {
				return null;
			}
			if (headerId == IDENTIFIER_HEADER_ID) {
				byte[] text = new byte[size];
				blocks.get(text);
				return new String(text, StandardCharsets.UTF_8);
			}
			blocks.position(blocks.position() + size);
		}
		return null;
	}

	static void checkCanceled(IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	private static boolean hasZipSignature(InputStream in) throws IOException {
		byte[] signature = in.readNBytes(4);
		return signature.length == 4 && signature[0] == 'P' && signature[1] == 'K'
			&& ((signature[2] == 3 && signature[3] == 4) || (signature[2] == 5 && signature[3] == 6)
				|| (signature[2] == 7 && signature[3] == 8));
	}

	private static void checkInside(File directory, File file) throws IOException {
		String directoryPath = directory.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(directoryPath)) {
			throw new IOException("ZIP entry outside of the target directory: " + file);
		}
	}

	private static void mkdirs(File directory) throws IOException {
		if (directory != null && !directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
			throw new IOException("Could not create directory " + directory);
		}
	}

	/** Lets a handler read the current entry without closing the ZIP stream. */
	private static final class NonClosingInputStream extends FilterInputStream {
		NonClosingInputStream(InputStream in) {
			super(in);
		}

		@Override
		public void close() {
			// the ZIP stream stays open for the next entries
		}
	}
}
