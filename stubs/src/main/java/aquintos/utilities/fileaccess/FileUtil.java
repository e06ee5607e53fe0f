// Stand-in for the platform API type aquintos.utilities.fileaccess.FileUtil, written from its callers in this plug-in.
package aquintos.utilities.fileaccess;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.eclipse.core.runtime.FileLocator;

public final class FileUtil {
	private static final String INVALID_SEGMENT_CHARACTERS = "\\/:*?\"<>|";

	private FileUtil() {
	}

	/** Deletes the file or the directory with all its contents. @return true if nothing is left */
	public static boolean deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return true;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		return dir.delete();
	}

	/** @return true if the file exists and cannot be written, or another process holds a lock on it */
	public static boolean isFileLocked(File file) {
		if (file == null || !file.isFile()) {
			return false;
		}
		if (!file.canWrite()) {
			return true;
		}
		try (RandomAccessFile access = new RandomAccessFile(file, "rw"); FileChannel channel = access.getChannel()) {
			FileLock lock = channel.tryLock();
			if (lock == null) {
				return true;
			}
			lock.release();
			return false;
		} catch (OverlappingFileLockException e) {
			return true;
		} catch (IOException e) {
			return true;
		}
	}

	/** Replaces the characters that are not allowed in a file name segment by '_'. */
	public static String correctPathSegment(String segment) {
		if (segment == null) {
			return null;
		}
		StringBuilder corrected = new StringBuilder(segment.length());
		for (int i = 0; i < segment.length(); i++) {
			char c = segment.charAt(i);
			corrected.append(c < ' ' || INVALID_SEGMENT_CHARACTERS.indexOf(c) >= 0 ? '_' : c);
		}
		return corrected.toString();
	}

	/** @return the local file of the URL (resolved through {@link FileLocator} if it is no file URL) */
	public static File getFile(URL url) throws IOException {
		URL fileUrl = "file".equals(url.getProtocol()) ? url : FileLocator.toFileURL(url);
		try {
			return new File(fileUrl.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			return new File(fileUrl.getPath());
		}
	}
}
