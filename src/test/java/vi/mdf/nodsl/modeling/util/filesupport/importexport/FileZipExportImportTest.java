/*
 * Tests exporting file artifacts and rich texts to a zip and importing them into a second model
 * through FileExportImportHelper. META has a Shop root that composes Doc file objects and is also
 * used by the repository store test. The model and doc helpers build repositories and Docs with
 * chosen UUIDs, names and file ids, so the importing model can match the exporting one by UUID.
 * Zip contents are read back into a name-to-text map for comparison. Further tests cover import
 * failures, rich-text database export and import, and reused containers whose copies of a file
 * differ in age.
 */
package vi.mdf.nodsl.modeling.util.filesupport.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import aquintos.utilities.Pair;

import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFObject;

import standin.HostExtension;
import standin.MemFile;
import standin.MemFileManager;
import standin.MemObject;
import standin.MemRepository;
import standin.MemRichText;
import standin.MemRichTextCreator;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.MDFRichTextLocalDataBaseManager;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.RichTextExportResult;
import standin.MetaModel;
import standin.MetaModelBuilder;

/** Files and rich texts exported to a zip and imported from it into a second model. */
@ExtendWith(HostExtension.class)
class FileZipExportImportTest {
	/**
	 * Shop has a name and a "docs" composition of Doc objects, and Doc is declared as a file
	 * class.
	 */
	static final MetaModel META = MetaModelBuilder.create("ShopFiles", "1.0")
			.pkg("shop", "http://example.org/shopfiles")
			.metaClass("Shop", c -> c.attribute("name", "String"))
			.metaClass("Doc", c -> c.attribute("name", "String").file())
			.composition("Shop", "shop", "Doc", "docs")
			.build();

	@TempDir
	Path dir;

	/**
	 * Each call gives a separate repository with its own file manager and a single Shop root,
	 * which doc attaches Docs to.
	 */
	private MemRepository model(String name) {
		MemRepository repository = new MemRepository(META);
		repository.setFileManager(new MemFileManager("files", null)); // its own folder in the workspace
		repository.create("Shop");
		return repository;
	}

	/**
	 * A null uuid keeps the generated one; importing tests pass the exported file's UUID so the
	 * Doc matches its zip folder.
	 */
	private static MemFile doc(MemRepository repository, String uuid, String fileName, String fileId) {
		MDFObject doc = repository.create("Doc");
		if (uuid != null) {
			doc.mdfSetUUID(uuid);
		}
		((List<Object>) repository.getRoots().iterator().next().mdfGetValue("docs")).add(doc);
		MemFile file = (MemFile) MemObject.of(doc);
		file.setOrigFileName(fileName);
		file.mdfSetFileID(fileId, null);
		return file;
	}

	private File write(String name, String text) throws IOException {
		Path file = dir.resolve(name);
		// Names may contain a folder such as "a/a.txt", so parent directories are created first.
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text).toFile();
	}

	private static Map<String, String> entries(File zip) throws IOException {
		// Maps each entry name to its content read as text, sorted by name.
		Map<String, String> entries = new TreeMap<>();
		try (ZipFile zipFile = new ZipFile(zip)) {
			for (ZipEntry entry : zipFile.stream().toList()) {
				entries.put(entry.getName(), new String(zipFile.getInputStream(entry).readAllBytes()));
			}
		}
		return entries;
	}

	private File export(Set<MDFFile> files) throws IOException {
		// nanoTime keeps the names of several exports within one test apart.
		File zip = dir.resolve("export-" + System.nanoTime() + ".zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			FileExportResult result = FileExportImportHelper.exportFiles(out, ExportFilesEnvironment.create().setFiles(files),
					new NullProgressMonitor());
			// The result carries any export exception, and none is expected.
			assertNull(result.getException());
		}
		return zip;
	}

	@Test
	void filesAreExportedAndImportedIntoASecondModel() throws IOException {
		MemRepository a = model("a");
		// This file exists only locally.
		MemFile local = doc(a, null, "a.txt", "_1");
		local.setLocalFile(write("a/a.txt", "alpha"));
		MemFile stored = doc(a, null, "b.txt", "_2");
		stored.setLocalFile(write("b/b.txt", "beta"));
		// This one is stored in the manager, and then its local file is removed, so export must
		// take its content from the manager.
		FileExportImportHelper.storeImportedFilesInRepositoryKeepFileId(List.of((MDFFile) stored.face()), a, new FilesImportInformation(),
				false, new NullProgressMonitor());
		stored.setLocalFile(null);
		MDFFile aFace = (MDFFile) local.face();
		MDFFile bFace = (MDFFile) stored.face();

		File zip = export(Set.of(aFace, bFace));

		// Each file lies in its own folder derived from the file object, under its original file
		// name.
		String folderA = FileExportImportHelper.getFolderNameInZip(aFace);
		String folderB = FileExportImportHelper.getFolderNameInZip(bFace);
		assertEquals(Map.of(folderA + "/a.txt", "alpha", folderB + "/b.txt", "beta"), entries(zip));

		MemRepository b = model("b");
		// The second model's Docs take the exported UUIDs; the stored file keeps its manager id.
		MemFile importedA = doc(b, aFace.getUUID(), "a.txt", "_1");
		MemFile importedB = doc(b, bFace.getUUID(), "b.txt", stored.mdfGetFileID());
		FileImportResult result = FileExportImportHelper.importFiles(ImportFilesEnvironment.create().setInputFile(zip).setOutermostPackage(b)
				.setFilesToImport(List.of((MDFFile) importedA.face(), (MDFFile) importedB.face())), new NullProgressMonitor());

		assertNull(result.getException());
		// Contents, size ("alpha" is 5 bytes) and checksum come from the zip, and no file is
		// reported missing from it.
		assertEquals("alpha", Files.readString(importedA.getFile().getFile().toPath()));
		assertEquals("beta", Files.readString(importedB.getFile().getFile().toPath()));
		assertEquals(5L, importedA.mdfGetFileSize());
		assertEquals(b.getFileManager().calculateChecksum(importedA.getFile().getFile()), importedA.mdfGetCheckSum());
		assertTrue(result.getFilesNotInZip().isEmpty());
	}

	@Test
	void importReportsOverwrittenLockedInvalidAndMissingFiles() throws IOException {
		MemRepository a = model("a");
		MemFile source = doc(a, null, "a.txt", "_1");
		source.setLocalFile(write("a/a.txt", "alpha"));
		MDFFile aFace = (MDFFile) source.face();
		File zip = export(Set.of(aFace));

		MemRepository b = model("b");
		// The four Docs are: the exported UUID with old local content, a local file held locked,
		// one passed to setManagedFile with null, and one absent from the zip.
		MemFile overwritten = doc(b, aFace.getUUID(), "a.txt", "_1");
		overwritten.setLocalFile(write("b1/a.txt", "old"));
		MemFile locked = doc(b, null, "l.txt", "_2");
		File lockedFile = write("b2/l.txt", "locked");
		locked.setLocalFile(lockedFile);
		MemFile managed = doc(b, null, "m.txt", "_3");
		((MemFileManager) b.getFileManager()).setManagedFile((MDFFile) managed.face(), null);
		MemFile notInZip = doc(b, null, "n.txt", "_4");
		FileImportResult result;
		// The file lock is held only during the import and is released by try-with-resources
		// before the assertions.
		try (FileChannel channel = FileChannel.open(lockedFile.toPath(), StandardOpenOption.WRITE); FileLock lock = channel.lock()) {
			result = FileExportImportHelper.importFiles(ImportFilesEnvironment.create().setInputFile(zip).setOutermostPackage(b)
					.setShowOverwrittenFiles(true).setFilesToImport(List.of((MDFFile) overwritten.face(), (MDFFile) locked.face(),
							(MDFFile) managed.face(), (MDFFile) notInZip.face())), new NullProgressMonitor());
		}

		// The overwritten file now holds the zip content and, because showOverwrittenFiles was
		// set, is reported as overwritten.
		assertEquals("alpha", Files.readString(overwritten.getFile().getFile().toPath()));
		assertEquals(Set.of(overwritten.face()), result.getOverwrittenFiles().keySet());
		// The locked file is reported with its absolute path, the managed one as an invalid
		// destination, and the missing one by its original name with its file id cleared.
		assertEquals(Map.of(locked.face(), lockedFile.getAbsolutePath()), result.getLockedFiles());
		assertEquals(Set.of(managed.face()), result.getInvalidDestinationFolders());
		assertEquals(Map.of(notInZip.face(), "n.txt"), result.getFilesNotInZip());
		assertNull(notInZip.mdfGetFileID());
	}

	@Test
	void richTextsAreExportedAndImported() throws Exception {
		MemRepository a = new MemRepository(META);
		// Model a keeps rich texts in a local database under rtA; one content part is inserted for
		// rt-1 and the connection is then closed.
		a.setRichTextWorkspaceDirectory(dir.resolve("rtA").toFile());
		MemRichTextCreator.setOn(a);
		MDFRichTextLocalDataBaseManager.insertFileInRichTextDB(dir.resolve("rtA").toString(), "rt-1", "content.xml",
				new java.io.ByteArrayInputStream("<c/>".getBytes()), false);
		MDFRichTextLocalDataBaseManager.closeConnection(a);
		MemRichText text = new MemRichText("rt-1", "F1", false).putContent("content.xml", "<c/>".getBytes());
		File zip = dir.resolve("rt.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Exporting by rich-text object must put every zip entry under richtextDB.
			RichTextExportResult result = FileExportImportHelper.exportRichTextFiles(out, Map.of("rt-1", text), Map.of(), a, false, false);
			assertNull(result.getException());
		}
		assertTrue(entries(zip).keySet().stream().allMatch(name -> name.startsWith("richtextDB")));

		File imported = dir.resolve("rtB").toFile();
		// Import unpacks the zip into a database under rtB, where rt-1 must be found, and the
		// connection is then closed.
		FileExportImportHelper.importAllRichTexts(zip, imported.getPath(), new NullProgressMonitor());
		assertTrue(MDFRichTextLocalDataBaseManager.isRichTextContainedInDB(imported, "rt-1"));
		MDFRichTextLocalDataBaseManager.closeConnection(imported);

		File byExpression = dir.resolve("rt2.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(byExpression))) {
			// The overload keyed by the text's string form with owner attribute pairs must give
			// the same entry names as export by object.
			FileExportImportHelper.exportRichTextFiles(out, Map.of(text.toString(), Set.of(new Pair<>("description", "owner"))), a, false,
					false);
		}
		assertEquals(entries(zip).keySet(), entries(byExpression).keySet());
	}

	@Test
	void reusedFilesAreExportedWithTheNewestCopy() throws IOException {
		MetaModel meta = MetaModelBuilder.create("ShopFilesReuse", "1.0").pkg("reuse", "http://example.org/shopfiles/reuse")
				.metaClass("Catalog", c -> c.versioned()).metaClass("Folder", c -> c.versioned()).metaClass("Doc", c -> c.file())
				.composition("Catalog", "catalog", "Folder", "folders").composition("Folder", "folder", "Doc", "docs").build();
		MemRepository pkg = new MemRepository(meta);
		// With reusable container support, pkg.reuse puts the folder into a second Catalog and
		// returns an object whose first doc is taken as the reused copy.
		pkg.set(MemRepository.State.REUSABLE_CONTAINER_SUPPORT, true);
		pkg.setFileManager(new MemFileManager("files", null, dir.resolve("manager").toFile()));
		MDFObject folder = pkg.create("Folder");
		((List<Object>) pkg.create("Catalog").mdfGetValue("folders")).add(folder);
		MDFObject doc = pkg.create("Doc");
		((List<Object>) folder.mdfGetValue("docs")).add(doc);
		MDFObject reuse = (MDFObject) ((List<?>) pkg.reuse(folder, pkg.create("Catalog"), "folders").mdfGetValue("docs")).get(0);
		File older = write("old/d.txt", "old");
		// The original's file is backdated by one minute, so the reused copy's file is the newer
		// one.
		older.setLastModified(older.lastModified() - 60_000);
		((MemFile) MemObject.of(doc)).setLocalFile(older);
		((MemFile) MemObject.of(reuse)).setLocalFile(write("new/d.txt", "new"));
		// Both copies get the same file name and file id, so they stand for one file.
		for (MDFObject file : List.of(doc, reuse)) {
			((MemFile) MemObject.of(file)).setOrigFileName("d.txt");
			((MemFile) MemObject.of(file)).mdfSetFileID("_d", null);
		}

		// Only the original is exported, yet the zip holds the newer "new" content under the
		// original's folder.
		Map<String, String> entries = entries(export(Set.of((MDFFile) doc)));

		assertEquals(Map.of(FileExportImportHelper.getFolderNameInZip((MDFFile) doc) + "/d.txt", "new"), entries);
	}
}
