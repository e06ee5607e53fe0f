/*
 * Tests reading XMI written by the writer back into a model, from a plain file, a URL or a zip.
 * The model is read into a repository through a caller's bridge, or into one made by a service
 * when no bridge is given. The read result carries the root object and a status, and models are
 * compared through a dump of the whole repository. A zip with a cache entry is read from the cache
 * and one without is read from its XMI, and the reader's cache flag reflects only its last read. A
 * file with no root, or a read that leaves two roots in the target, gives an error status.
 */
package vi.mdf.nodsl.modeling.util.xmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.utilities.status.MultiResultStatus;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.MemRepository;
import standin.ModelDump;
import standin.XmiModel;
import vi.status.nodsl.base.IResultStatus;

/** Reading a model from XMI (file, URL, zip; a caller's bridge or one from the bridge factory service). */
@ExtendWith(HostExtension.class)
class XmiReadTest {
	/**
	 * The source model written by each test. Each read gets a fresh target repository of the same
	 * metamodel.
	 */
	private final XmiModel m = new XmiModel();
	@TempDir
	Path dir;

	private static MemRepository target() {
		return new MemRepository(XmiModel.META);
	}

	@Test
	void readModelEqualsTheWrittenOne() throws Exception {
		File plain = dir.resolve("model.xmi").toFile();
		assertTrue(new MDFXMIWriter().writeModel(plain, m.shop, true, true).isOK());
		MemRepository target = target();
		// Reading through the target's bridge puts the root into that repository. The branch name
		// for the source's branch UUID is carried over.
		IResultStatus<MDFObject> read = new MDFXMIFileReader().read(plain, new NullProgressMonitor(), target.getBridge());
		assertTrue(read.isOK(), read.toString());
		assertSame(target, read.getResult().mdfGetOutermostPackage());
		assertEquals(ModelDump.of(m.pkg), ModelDump.of(target));
		assertEquals("release", target.getBranchName(m.branch));

		// through a URL, into a repository of the bridge factory service
		read = new MDFXMIFileReader().read(plain.toURI().toURL(), new NullProgressMonitor());
		assertTrue(read.isOK(), read.toString());
		assertEquals(ModelDump.of(m.pkg), ModelDump.of(read.getResult().mdfGetOutermostPackage()));
	}

	@Test
	void zipIsReadFromItsCacheIntoTheCallersBridge() throws Exception {
		File zip = dir.resolve("model.zip").toFile();
		// The two-argument write produces a zip that has a cache entry.
		assertTrue(new MDFXMIWriter().writeModel(zip, m.shop).isOK());
		try (ZipFile zipFile = new ZipFile(zip)) {
			assertTrue(zipFile.getEntry("model.cache") != null);
		}
		MemRepository target = target();
		MDFXMIFileReader reader = new MDFXMIFileReader();
		IResultStatus<MDFObject> read = reader.read(zip, new NullProgressMonitor(), target.getBridge());
		assertTrue(read.isOK(), read.toString());
		assertTrue(reader.modelReadFromCache());
		assertSame(target, read.getResult().mdfGetOutermostPackage());
		assertEquals(ModelDump.of(m.pkg), ModelDump.of(target));

		// without a bridge: the cache reader service makes the repository
		reader = new MDFXMIFileReader();
		read = reader.read(zip, new NullProgressMonitor());
		assertTrue(read.isOK(), read.toString());
		assertTrue(reader.modelReadFromCache());
		// With no bridge, the cache reader service makes a new repository instead of reusing the
		// earlier target.
		assertNotSame(target, read.getResult().mdfGetOutermostPackage());
		assertEquals(ModelDump.of(m.pkg), ModelDump.of(read.getResult().mdfGetOutermostPackage()));

		// the XMI of a zip without cache
		MDFXMIWriter writer = new MDFXMIWriter(false, MDFXMIWriterMode.onlyXml);
		File xmlOnly = dir.resolve("xml-only.zip").toFile();
		assertTrue(writer.writeModel(xmlOnly, m.shop).isOK());
		target = target();
		reader = new MDFXMIFileReader();
		read = reader.read(xmlOnly, new NullProgressMonitor(), target.getBridge());
		assertTrue(read.isOK(), read.toString());
		assertFalse(reader.modelReadFromCache());
		assertEquals(ModelDump.of(m.pkg), ModelDump.of(target));

		// a reader that read a cache reads the XMI of the next zip
		reader = new MDFXMIFileReader();
		assertTrue(reader.read(zip, new NullProgressMonitor()).isOK());
		target = target();
		read = reader.read(xmlOnly, new NullProgressMonitor(), target.getBridge());
		assertTrue(read.isOK(), read.toString());
		assertFalse(reader.modelReadFromCache());
		assertEquals(ModelDump.of(m.pkg), ModelDump.of(target));
	}

	@Test
	void zeroOrTwoRootsGiveTheErrorStatus() throws Exception {
		File empty = dir.resolve("empty.xmi").toFile();
		MDFXMIWriter writer = new MDFXMIWriter();
		// An empty selection writes a file with no model elements. Reading it gives an error
		// status and a null result.
		writer.setSelectedElements(List.of());
		assertTrue(writer.writeModel(empty, m.shop, true, false).isOK());
		IResultStatus<MDFObject> read = new MDFXMIFileReader().read(empty, new NullProgressMonitor(), target().getBridge());
		assertEquals(IStatus.ERROR, read.getSeverity());
		assertEquals(null, read.getResult());

		File plain = dir.resolve("model.xmi").toFile();
		assertTrue(new MDFXMIWriter().writeModel(plain, m.shop, true, false).isOK());
		MemRepository target = target();
		// The target already holds a Shop root, so the read adds a second one. That gives an error
		// multi-status, and the result is the root that was there before.
		MDFObject other = target.create("Shop");
		read = new MDFXMIFileReader().read(plain, new NullProgressMonitor(), target.getBridge());
		assertEquals(IStatus.ERROR, read.getSeverity());
		assertTrue(read instanceof MultiResultStatus);
		assertEquals(2, target.getRoots().size());
		assertSame(other, read.getResult());
	}
}
