// Stand-in for the platform API type aquintos.utilities.io.UnzipEnvironment, written from its callers in this plug-in.
package aquintos.utilities.io;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** What to unzip: entry names with the paths of the files to extract them to. */
public class UnzipEnvironment {
	private final Map<String, Set<String>> _zipEntries = new LinkedHashMap<>();

	private UnzipEnvironment() {
	}

	public static UnzipEnvironment create() {
		return new UnzipEnvironment();
	}

	/** Entry names mapped to the paths of the files each entry is extracted to. */
	public UnzipEnvironment addZipEntries(Map<String, Set<String>> zipEntriesToFilePaths) {
		if (zipEntriesToFilePaths != null) {
			for (Map.Entry<String, Set<String>> entry : zipEntriesToFilePaths.entrySet()) {
				_zipEntries.computeIfAbsent(entry.getKey(), key -> new LinkedHashSet<>()).addAll(entry.getValue());
			}
		}
		return this;
	}

	Map<String, Set<String>> getZipEntries() {
		return _zipEntries;
	}
}
