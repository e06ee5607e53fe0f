/*
 * Tests the repository side of FileExportImportHelper. It covers storing imported files and rich
 * texts in the file manager, loading rich texts back, and collecting rich texts that need a
 * commit. It also covers the UUID-mapping, temporary-file-id and inferred-identity helpers. Each
 * test starts from an in-memory repository on the zip test's metamodel with one Shop. The doc
 * helper adds Docs under that Shop, optionally with a local file in the temporary directory.
 */
package vi.mdf.nodsl.modeling.util.filesupport.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import aquintos.mdf.filesupport.richtext.IRichTextResource;
import aquintos.mdf.filesupport.richtext.StorableRichText;
import aquintos.utilities.Pair;

import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFFile2;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFRichText;

import standin.Host;
import standin.HostExtension;
import standin.MemFile;
import standin.MemFileManager;
import standin.MemObject;
import standin.MemRepository;
import standin.MemRichText;
import standin.MemRichTextCreator;
import standin.MetaModelBuilder;
import vi.mdf.nodsl.modeling.util.filesupport.InferredIdentityUtility;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.LoadableRichTextTransferData;
import vi.mdf.nodsl.modeling.util.richtext.MDFRichTextUtil;

/** Files and rich texts stored in the repository and loaded back; rich texts to commit; the file-id and UUID helpers. */
@ExtendWith(HostExtension.class)
class FileRepositoryStoreTest {
	@TempDir
	Path dir;

	private final MemRepository pkg = new MemRepository(FileZipExportImportTest.META);
	private final MDFObject shop = pkg.create("Shop");
	/**
	 * Created on the first doc call and set on the repository; it stays null in tests that never
	 * call doc.
	 */
	private MemFileManager manager;

	private MemFile doc(String fileName, String fileId, String content) throws IOException {
		// Created lazily because JUnit injects the temporary directory only after field
		// initializers have run, so dir is still null during construction.
		if (manager == null) {
			manager = new MemFileManager("files", null, dir.resolve("manager").toFile());
			pkg.setFileManager(manager);
		}
		MDFObject doc = pkg.create("Doc");
		((List<Object>) shop.mdfGetValue("docs")).add(doc);
		MemFile file = (MemFile) MemObject.of(doc);
		file.setOrigFileName(fileName);
		// A null file id leaves the Doc without one, and null content leaves it without a local
		// file.
		file.mdfSetFileID(fileId, null);
		if (content != null) {
			Path local = dir.resolve(fileName);
			file.setLocalFile(Files.writeString(local, content).toFile());
		}
		return file;
	}

	@Test
	void importedFilesAreStoredWithNewOrKeptFileIds() throws IOException {
		// One Doc has the temporary-looking id "_1", one has an id to keep, and one has no local
		// content.
		MemFile fresh = doc("a.txt", "_1", "alpha");
		MemFile kept = doc("b.txt", "F-kept", "beta");
		MemFile missing = doc("c.txt", "F-missing", null);
		FilesImportInformation info = new FilesImportInformation();

		// Expected outcome: "_1" is replaced by a manager id and its content stored. "F-kept"
		// stays and "beta" is stored with size 4 bytes. Nothing is stored for the Doc without
		// content, yet all three UUIDs count as imported.
		IStatus status = FileExportImportHelper.storeImportedFilesInRepositoryKeepFileId(
				List.of((MDFFile) fresh.face(), (MDFFile) kept.face(), (MDFFile) missing.face()), pkg, info, false, new NullProgressMonitor());

		assertTrue(status.isOK());
		assertTrue(fresh.mdfGetFileID().startsWith(MemFileManager.FILE_ID_PREFIX));
		assertEquals("alpha", Files.readString(manager.getStoredFile(fresh.mdfGetFileID()).toPath()));
		assertEquals("F-kept", kept.mdfGetFileID());
		assertEquals(manager.calculateChecksum(kept.getFile().getFile()), kept.mdfGetCheckSum());
		assertEquals(4L, kept.mdfGetFileSize());
		assertNull(manager.getStoredFile("F-missing"));
		assertEquals(3, info.getUuidsOfImportedFiles().size());

		// Storing for model initialization afterwards gives even the kept Doc a new id and leaves
		// model-init mode off on the manager.
		FileExportImportHelper.storeImportedFilesInRepositoryForInitModel(pkg, new NullProgressMonitor());
		assertNotEquals("F-kept", kept.mdfGetFileID());
		assertFalse(manager.isModelInitEnabled());
	}

	@Test
	void richTextsAreStoredAndLoadedBack() throws IOException {
		// Called only to create the file manager.
		doc("x.txt", null, null);
		MDFObject owner = pkg.create("Doc");
		// A rich text with the temporary id "_rt" and one content part; storing it must replace
		// that id with a manager id.
		MemRichText text = new MemRichText("rt-1", "_rt", false)
				.putContent("content.xml", "<office:document-content>hello</office:document-content>".getBytes(StandardCharsets.UTF_8));
		text.setOutermostPackage(pkg);
		Map<String, Map<String, aquintos.mdf.filesupport.richtext.RestoredRichTextData>> restored = new HashMap<>();

		IStatus status = FileExportImportHelper.storeImportedRichTextsInRepositoryKeepFileId(pkg,
				List.of(new StorableRichText(text, "description", owner.getUUID())), false, restored);

		assertTrue(status.isOK());
		String fileId = text.getFileId();
		assertTrue(fileId.startsWith(MemFileManager.FILE_ID_PREFIX));

		// Same rich-text UUID with the new file id, not yet loaded, standing for a reference to
		// read back from the store.
		MemRichText reference = new MemRichText("rt-1", fileId, false);
		reference.setOutermostPackage(pkg);
		LoadableRichTextTransferData data = new LoadableRichTextTransferData(List.of(reference));
		Set<IRichTextResource> resources = FileExportImportHelper.preapareRichTextsForLoading(data);
		assertEquals(1, resources.size());
		// Loading marks the reference as loaded from the database and gives it the same content
		// part names as the stored text.
		assertTrue(FileExportImportHelper.loadRichTexts(resources).isOK());
		assertTrue(reference.isLoadedFromDatabase());
		assertEquals(text.getRichTextContent().keySet(), reference.getRichTextContent().keySet());
		assertEquals("<office:document-content>hello</office:document-content>",
				FileExportImportHelper.loadRichTextContent(resources.iterator().next()).getResult());
		// A null resource yields a failed result rather than an exception.
		assertFalse(FileExportImportHelper.loadRichTextContent(null).isOK());
	}

	@Test
	void richTextsToCommitAreCollected() {
		// A second metamodel with a rich-text attribute; the rich-text creator service is
		// registered before MDFRichTextUtil creates texts.
		MemRepository notes = new MemRepository(MetaModelBuilder.create("ShopRichCommit", "1.0").pkg("rc", "http://example.org/rc")
				.metaClass("Note", c -> c.attribute("name", "String").attribute("text", "RichText")).build());
		notes.setFileManager(new MemFileManager("files", null, dir.resolve("notes").toFile()));
		MemRichTextCreator.registerService(Host.context());
		// Three notes: a committed one whose text has file id F-c, a changed and locked one with a
		// fresh text, and a third whose text has no file id.
		MDFObject committed = notes.create("Note");
		committed.mdfSetValue("text", MDFRichTextUtil.createMDFRichTextFromString("old", "rt-c", "F-c"));
		MemObject.of(committed).setNew(false);
		MDFObject changed = notes.create("Note");
		MDFRichText fresh = MDFRichTextUtil.createMDFRichTextFromString("new");
		changed.mdfSetValue("text", fresh);
		MemObject.of(changed).setNew(false);
		MemObject.of(changed).setLockStatus(true);
		MemObject.of(changed).setChanged(true);
		notes.create("Note").mdfSetValue("text", new MemRichText("rt-empty", null, false));

		List<StorableRichText> toCommit = new ArrayList<>();
		// Only the changed, locked note yields an entry, given as rich-text UUID, attribute name
		// and owner UUID.
		FileExportImportHelper.collectRichTextsToCommit(List.of(committed, changed), notes.getBridge(), toCommit);
		assertEquals(List.of(fresh.getUUID() + "|text|" + changed.getUUID()), toCommit.stream()
				.map(t -> t.getRichTextUUID() + "|" + t.getAttributeName() + "|" + t.getOwnerUUID()).toList());
		// On model initialization both texts are collected in this order, while the third note's
		// text without a file id is not.
		assertEquals(List.of("rt-c", fresh.getUUID()), FileExportImportHelper.collectRichTextsToCommitOnModelInitialization(notes)
				.stream().map(StorableRichText::getRichTextUUID).toList());
		// On migration, rt-c is collected only once although the map gives it two owners.
		assertEquals(List.of("rt-c"), FileExportImportHelper.collectRichTextsToCommitOnMigration(notes,
				Map.of("rt-c", Set.of(new Pair<>("text", committed), new Pair<>("text", changed))))
				.stream().map(StorableRichText::getRichTextUUID).toList());
	}

	@Test
	void uuidAndFileIdHelpers() throws Exception {
		Map<String, String> newToOld = new HashMap<>();
		// The second call collapses the chain, so u3 points to the oldest UUID u1 and u2 is no
		// longer a key.
		FileExportImportHelper.addNew2OldUuidMappingOfFileArtifacts("u2", "u1", newToOld);
		FileExportImportHelper.addNew2OldUuidMappingOfFileArtifacts("u3", "u2", newToOld);
		assertEquals(Map.of("u3", "u1"), newToOld);
		// On an uncollapsed map, getOriginalUuid follows u3 to u2 to u1.
		assertEquals("u1", FileExportImportHelper.getOriginalUuid(Map.of("u3", "u2", "u2", "u1"), "u3"));

		MemFile file = doc("t.txt", "_temp", null);
		assertTrue(FileExportImportHelper.isFileNameTemporary((MDFFile) file.face()));
		// Without the enableDummyFileCreation property the id stays "_temp"; with it set, the
		// leading underscore is dropped, giving "temp".
		FileExportImportHelper.shortenFileIdIfNecessary((MDFFile) file.face());
		assertEquals("_temp", file.mdfGetFileID());
		System.setProperty("enableDummyFileCreation", "true");
		try {
			FileExportImportHelper.shortenFileIdIfNecessary((MDFFile) file.face());
		} finally {
			// Cleared in finally so the property does not carry over to other tests in the same
			// JVM.
			System.clearProperty("enableDummyFileCreation");
		}
		assertEquals("temp", file.mdfGetFileID());

		Map<String, String> mapping = new HashMap<>();
		String old = file.getUUID();
		// Runs the supplier while UUID changes of file artifacts are tracked, returns its result,
		// and fills mapping with new UUID to old UUID.
		String result = FileExportImportHelper.runListenOnUUIDChangesOnFileArtifacts(pkg, "i9a", mapping, () -> {
			file.face().mdfSetUUID("moved-" + old);
			return "done";
		});
		assertEquals("done", result);
		assertEquals(Map.of("moved-" + old, old), mapping);
		assertEquals(old, FileExportImportHelper.getOriginalUuid(mapping, (MDFFile2) file.face()));

		// "12:7" splits into the XMI id "12" and succession number 7, while "X12:7" and "broken"
		// yield null.
		file.setInferredIdentity("12:7");
		assertEquals(new Pair<>("12", 7L), InferredIdentityUtility.getXmiidSuccessionNumber((MDFFile2) file.face()));
		assertNull(InferredIdentityUtility.getXmiidSuccessionNumber("X12:7", "u"));
		assertNull(InferredIdentityUtility.getXmiidSuccessionNumber("broken", "u"));
	}
}
