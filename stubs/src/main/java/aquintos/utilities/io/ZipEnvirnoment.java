// Stand-in for the platform API type aquintos.utilities.io.ZipEnvirnoment, written from its callers in this plug-in.
package aquintos.utilities.io;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** What to zip: entry names with their files, and names to leave out. */
public class ZipEnvirnoment {
	private final Map<String, File> _zipEntries = new LinkedHashMap<>();
	private final Set<String> _entriesToIgnore = new LinkedHashSet<>();

	private ZipEnvirnoment() {
	}

	public static ZipEnvirnoment create() {
		return new ZipEnvirnoment();
	}

	/** Names (whole entry names or single path segments, e.g. ".svn") of entries to leave out. */
	public ZipEnvirnoment addEntriesToIgnore(Collection<String> entriesToIgnore) {
		if (entriesToIgnore != null) {
			_entriesToIgnore.addAll(entriesToIgnore);
		}
		return this;
	}

	/** Entry names mapped to the files to write under them. */
	public ZipEnvirnoment addZipEntries(Map<String, File> zipEntries) {
		if (zipEntries != null) {
			_zipEntries.putAll(zipEntries);
		}
		return this;
	}

	Map<String, File> getZipEntries() {
		return _zipEntries;
	}

	Set<String> getEntriesToIgnore() {
		return _entriesToIgnore;
	}
}
