/*
 * Tests the per-JVM managed-files metadata handler and the fill-cache listener registry. A cache
 * location is requested per model path and key. It must come back unchanged on a second call and
 * after the in-memory document is closed, and it must be written to a metadata file in the
 * workspace's managedFiles folder. The last open model and its context id are written, then read
 * back from disk, without disturbing the mapped locations. The listener test collects events from
 * notifyToFillCache and removes its listener in finally, so the shared registry reaches no stale
 * list afterwards.
 */
package vi.mdf.nodsl.modeling.util.filesupport.managedfiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.mdf.filesupport.filehandler.IManagedFilesChangedListener;
import aquintos.mdf.filesupport.filehandler.ManagedFilesChangedEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFFile;

import standin.HostExtension;
import standin.MemRepository;
import standin.MetaModel;
import standin.MetaModelBuilder;

/** Managed files: the metadata file of cache locations and last open model, and the fill-cache listeners. */
@ExtendWith(HostExtension.class)
class ManagedFilesTest {
	/**
	 * Template is declared with .file(), and the listener test casts a created Template to
	 * MDFFile.
	 */
	static final MetaModel META = MetaModelBuilder.create("ManagedFiles", "1.0")
			.pkg("managed", "http://example.org/managed")
			.metaClass("Template", c -> c.attribute("name", "String").file())
			.build();

	/**
	 * getInstance hands out the shared handler, so its document and metadata file outlive each
	 * test method.
	 */
	private final ManagedFilesMetadataFileHandler handler = ManagedFilesMetadataFileHandler.getInstance();
	// model paths of this test only: the handler is one per JVM
	private final String modelPath = "models/" + UUID.randomUUID();

	@Test
	void cacheLocationIsStableAcrossCallsAndRestarts() throws Exception {
		// The first call creates the mapping for this path and key, and the second call must
		// return the same string rather than a new location.
		String location = handler.getOrCreateManagedFileCacheLocation(modelPath, ".templates");
		assertEquals(location, handler.getOrCreateManagedFileCacheLocation(modelPath, ".templates"));
		// closeDocument drops the in-memory document, so the third call has to rebuild the mapping
		// from the metadata file.
		handler.closeDocument();
		assertEquals(location, handler.getOrCreateManagedFileCacheLocation(modelPath, ".templates"));

		// The file must sit directly in <workspace root>/managedFiles and hold the location as
		// text.
		File metadata = handler.getMetadataFile();
		assertEquals(ResourcesPlugin.getWorkspace().getRoot().getLocation().append("managedFiles").toFile(),
				metadata.getParentFile());
		assertTrue(Files.readString(metadata.toPath()).contains(location));
	}

	@Test
	void locationsPerKeyAndLastOpenModel() {
		String templates = handler.getOrCreateManagedFileCacheLocation(modelPath, ".templates");
		String configuration = handler.getOrCreateManagedFileCacheLocation(modelPath, ".configuration");
		String otherModel = handler.getOrCreateManagedFileCacheLocation(modelPath + "-other", ".templates");
		// Three distinct values show that a location depends on both parts of the key: the same
		// path with another key and the same key with another path each get their own.
		assertEquals(3, List.of(templates, configuration, otherModel).stream().distinct().count());

		// Closing and re-reading before the getters forces path and context id to come from disk.
		handler.writeOpenModelUniquePath(modelPath, "ctx-1");
		handler.closeDocument();
		handler.readFile();
		assertEquals(modelPath, handler.getLastOpenModelUniquePath());
		assertEquals("ctx-1", handler.getLastOpenModelContextId());
		// writing the last open model keeps the mapped locations
		assertEquals(configuration, handler.getManagedFileCacheLocation(modelPath, ".configuration"));
	}

	@Test
	void fillCacheReachesRegisteredListeners() {
		MemRepository pkg = new MemRepository(META);
		MDFFile template = (MDFFile) pkg.create("Template");
		List<ManagedFilesChangedEvent> events = new ArrayList<>();
		IManagedFilesChangedListener listener = events::add;
		// The listener registry is also a singleton, hence the removal in finally.
		ManagedFilesListenerHandler listeners = ManagedFilesListenerHandler.getInstance();
		listeners.addManagedFileChangedListener(listener);
		try {
			// A CHANGED notification carrying one file produces exactly one event.
			listeners.notifyToFillCache(pkg, List.of(template), ManagedFilesChangedEvent.TYPE.CHANGED);
			assertEquals(1, events.size());
			// a change without files is no event; a full fill is one even without files
			listeners.notifyToFillCache(pkg, List.of(), ManagedFilesChangedEvent.TYPE.CHANGED);
			assertEquals(1, events.size());
			listeners.notifyToFillCache(pkg, List.of(), ManagedFilesChangedEvent.TYPE.ALL);
			assertEquals(2, events.size());
		} finally {
			listeners.removeManagedFileChangedListener(listener);
		}
		// After removal even a full ALL fill leaves the count at 2.
		listeners.notifyToFillCache(pkg, List.of(template), ManagedFilesChangedEvent.TYPE.ALL);
		assertEquals(2, events.size());
	}
}
