/*
 * Tests the HSQLDB-backed store that keeps each rich text as named files under a UUID, one
 * database per directory. Containers are built here either as zip, where an extra field marks the
 * preview file, or as a length-prefixed LZF stream, and are stored through the single, batched or
 * queued paths. The tests then cover reading by preview flag, removal, deletion-candidate marking
 * and cleanup, copying and merging between databases, rollback of failing batches and merges, and
 * connection release. Each database directory comes from dir() under a JUnit temp folder, and the
 * afterEach hook closes its connection so open-connection counts start over between tests.
 */
package vi.mdf.nodsl.modeling.util.filesupport.richtext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import com.ning.compress.lzf.LZFEncoder;

import aquintos.utilities.Pair;
import aquintos.utilities.collections.Triple;
import standin.HostExtension;
import standin.MemRepository;
import standin.ShopModel;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.MDFRichTextLocalDataBaseManager.LocalRichTextStorageExecutor;
import vi.mdf.nodsl.modeling.util.filesupport.richtext.MDFRichTextLocalDataBaseManager.MDFRichtTextManagerAutoCloseable;

/** The local rich-text database (HSQLDB files) of a repository and its storage executor. */
@ExtendWith(HostExtension.class)
class RichTextLocalDataBaseTest {
	/**
	 * Path of the preview entry in both container formats; lookups with the preview flag return
	 * only this entry.
	 */
	private static final String PREVIEW = "preview/index.html";

	/**
	 * JUnit injects a fresh temporary folder per test; every database directory is created beneath
	 * it.
	 */
	@TempDir
	Path tmp;

	private final MemRepository pkg = new ShopModel().pkg;
	/**
	 * Directories handed out by dir(), remembered so closeConnections can release each of them.
	 */
	private final List<File> dirs = new ArrayList<>();

	@AfterEach
	void closeConnections() {
		// Closes each directory's connection, including the package's own, so one test's
		// connections do not stay open into the next.
		dirs.forEach(MDFRichTextLocalDataBaseManager::closeConnection);
	}

	private File dir(String name) {
		File dir = tmp.resolve(name).toFile();
		dirs.add(dir);
		return dir;
	}

	private File pkgDir() {
		File dir = dir("model");
		// Binds the repository to this directory, so the overloads taking pkg reach the same
		// database as those taking the File.
		pkg.setRichTextWorkspaceDirectory(dir);
		return dir;
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** A zip container of a rich text: content.xml and an HTML preview file (marked by its extra field). */
	private static byte[] zip(String content, String preview) throws IOException {
		// Entry order is content.xml, then the preview entry carrying the extra-field marker.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("content.xml"));
			zip.write(bytes(content));
			ZipEntry entry = new ZipEntry(PREVIEW);
			entry.setExtra(bytes("htmlPreviewFile"));
			zip.putNextEntry(entry);
			zip.write(bytes(preview));
		}
		return out.toByteArray();
	}

	/** An LZF container of a rich text: content.xml and an HTML preview file. */
	private static byte[] lzf(String content, String preview) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DataOutputStream data = new DataOutputStream(out)) {
			// Entry count first; each entry then holds name (UTF), preview flag, compressed length
			// and the LZF bytes, in exactly this order.
			data.writeInt(2);
			for (String[] file : new String[][] { { "content.xml", content, "false" }, { PREVIEW, preview, "true" } }) {
				byte[] compressed = LZFEncoder.encode(bytes(file[1]));
				data.writeUTF(file[0]);
				data.writeBoolean(Boolean.parseBoolean(file[2]));
				data.writeInt(compressed.length);
				data.write(compressed);
			}
		}
		return out.toByteArray();
	}

	private static void store(File dir, String uuid, boolean lzf, String content) throws IOException {
		// The preview is always the content wrapped in <p>…</p>, so each stored rich text has one
		// content file and one preview file.
		byte[] data = lzf ? lzf(content, "<p>" + content + "</p>") : zip(content, "<p>" + content + "</p>");
		MDFRichTextLocalDataBaseManager.updateOrInsertRichText(new ByteArrayInputStream(data), data.length, uuid, lzf, dir);
	}

	private static Map<String, String> texts(Map<String, byte[]> files) {
		// A TreeMap with decoded UTF-8 strings, so whole results compare with Map.of by value
		// rather than by array identity.
		Map<String, String> texts = new TreeMap<>();
		files.forEach((name, data) -> texts.put(name, new String(data, StandardCharsets.UTF_8)));
		return texts;
	}

	private static Set<String> uuids(File dir) throws Exception {
		// try-with-resources hands the connection back, so the listing itself leaves no connection
		// held.
		try (MDFRichtTextManagerAutoCloseable manager = MDFRichTextLocalDataBaseManager.getConnectionToRichTextDataBase(dir)) {
			return MDFRichTextLocalDataBaseManager.getAllRichTexts(manager.getConnection());
		}
	}

	@Test
	void storesZipAndLzfContainersAndReadsThemBack() throws Exception {
		File dir = pkgDir();
		Map<String, Pair<Boolean, byte[]>> batch = new HashMap<>();
		batch.put("rt-zip", new Pair<>(false, zip("<zip/>", "<p>zip</p>")));
		batch.put("rt-lzf", new Pair<>(true, lzf("<lzf/>", "<p>lzf</p>")));
		MDFRichTextLocalDataBaseManager.updateOrInsertRichTextBatched(batch, dir);

		// Counts rich texts (UUIDs), not files: two containers give 2.
		assertEquals(2, MDFRichTextLocalDataBaseManager.countRichTexts(pkg));
		// With false only non-preview files come back; with true only the preview file.
		assertEquals(Map.of("content.xml", "<zip/>"), texts(MDFRichTextLocalDataBaseManager.getRichTextFiles(pkg, "rt-zip", false)));
		assertEquals(Map.of(PREVIEW, "<p>zip</p>"), texts(MDFRichTextLocalDataBaseManager.getRichTextFiles(pkg, "rt-zip", true)));
		// Maps each file name to its bytes and its preview flag; the LZF flags false/true come
		// through as written.
		Map<String, Pair<byte[], Boolean>> all = MDFRichTextLocalDataBaseManager.getAllRichTextFiles(pkg, "rt-lzf");
		assertArrayEquals(bytes("<p>lzf</p>"), all.get(PREVIEW).getValue1());
		assertEquals(List.of(false, true), List.of(all.get("content.xml").getValue2(), all.get(PREVIEW).getValue2()));
		assertArrayEquals(bytes("<lzf/>"), MDFRichTextLocalDataBaseManager.getSingleFile(pkg, "rt-lzf", "content.xml"));
		// An unknown file name yields null rather than an exception.
		assertNull(MDFRichTextLocalDataBaseManager.getSingleFile(pkg, "rt-lzf", "missing.xml"));
		assertTrue(MDFRichTextLocalDataBaseManager.isRichTextContainedInDB(dir, "rt-zip"));
		assertFalse(MDFRichTextLocalDataBaseManager.isRichTextContainedInDB(dir, "rt-none"));
	}

	@Test
	void insertsUpdatesAndRollsBackBatches() throws Exception {
		File dir = pkgDir();
		store(dir, "rt-1", false, "v1");
		store(dir, "rt-1", true, "v2"); // same files: updated, not added
		assertEquals(Map.of("content.xml", "v2"), texts(MDFRichTextLocalDataBaseManager.getRichTextFiles(pkg, "rt-1", false)));

		// plain files; one above the short-file limit goes to the blob column
		byte[] large = new byte[1024 * 1024 + 1];
		Arrays.fill(large, (byte) 7);
		// This overload takes a path string and a stream; the overload taking a connection below
		// needs an explicit commit.
		MDFRichTextLocalDataBaseManager.insertFileInRichTextDB(dir.getPath(), "rt-2", "image.png", new ByteArrayInputStream(large), false);
		try (MDFRichtTextManagerAutoCloseable manager = MDFRichTextLocalDataBaseManager.getConnectionToRichTextDataBase(pkg)) {
			MDFRichTextLocalDataBaseManager.insertFileInRichTextDB("rt-2", "index.html", bytes("<p/>"), true, manager.getConnection());
			// Committed while the manager is still open, before try-with-resources closes it.
			MDFRichTextLocalDataBaseManager.commit(pkg);
		}
		assertArrayEquals(large, MDFRichTextLocalDataBaseManager.getSingleFile(pkg, "rt-2", "image.png"));
		assertEquals(Map.of("index.html", "<p/>"), texts(MDFRichTextLocalDataBaseManager.getRichTextFiles(pkg, "rt-2", true)));

		// a broken container rolls the whole batch back
		Map<String, Pair<Boolean, byte[]>> batch = new TreeMap<>();
		batch.put("rt-3", new Pair<>(false, zip("v3", "<p>v3</p>")));
		// Read as LZF, the first four bytes give an entry count of 1, and the single byte left
		// cannot hold that entry.
		batch.put("rt-4", new Pair<>(true, new byte[] { 0, 0, 0, 1, 0 }));
		MDFRichTextLocalDataBaseManager.updateOrInsertRichTextBatched(batch, dir);
		// Neither rt-3 nor rt-4 is present; the earlier rich texts stay untouched.
		assertEquals(Set.of("rt-1", "rt-2"), MDFRichTextLocalDataBaseManager.getAllRichTexts(pkg));
	}

	@Test
	void removesFilesAndRichTexts() throws Exception {
		File dir = pkgDir();
		store(dir, "rt-1", false, "a");
		store(dir, "rt-2", true, "b");

		// Removes only the entries flagged as preview; content.xml stays.
		MDFRichTextLocalDataBaseManager.deleteHTMLPreviewFiles(pkg, "rt-1");
		assertEquals(Set.of("content.xml"), MDFRichTextLocalDataBaseManager.getAllRichTextFiles(pkg, "rt-1").keySet());
		// Removes one named file; the rich text stays as long as its preview file does.
		MDFRichTextLocalDataBaseManager.removeSingleFileFromDB(pkg, "rt-2", "content.xml");
		assertEquals(Set.of(PREVIEW), MDFRichTextLocalDataBaseManager.getAllRichTextFiles(pkg, "rt-2").keySet());
		MDFRichTextLocalDataBaseManager.removeRichText(pkg, "rt-1");
		assertEquals(Set.of("rt-2"), MDFRichTextLocalDataBaseManager.getAllRichTexts(pkg));
	}

	@Test
	void deletionCandidatesAreCleanedUpAgainstTheModel() throws Exception {
		File dir = pkgDir();
		for (String uuid : List.of("rt-a", "rt-b", "rt-c")) {
			store(dir, uuid, true, uuid);
		}
		NullProgressMonitor monitor = new NullProgressMonitor();
		MDFRichTextLocalDataBaseManager.markRichTextAsDeletionCandidateBatch(pkg, Map.of("rt-a", true, "rt-b", true));
		// marked and still in the model: unmarked; marked and no more in the model: removed; unmarked: kept
		MDFRichTextLocalDataBaseManager.cleanupRichTextDatabase(pkg, Set.of("rt-a"), monitor);
		// rt-b was marked and is missing from the model set, so it is gone; rt-a lost its mark and
		// rt-c was never marked.
		assertEquals(Set.of("rt-a", "rt-c"), MDFRichTextLocalDataBaseManager.getAllRichTexts(pkg));
		// No marks are left, so removing candidates changes nothing.
		MDFRichTextLocalDataBaseManager.removeAllDeletionCandidatesFromRichTextDatabase(pkg, monitor);
		assertEquals(Set.of("rt-a", "rt-c"), MDFRichTextLocalDataBaseManager.getAllRichTexts(pkg));

		MDFRichTextLocalDataBaseManager.markRichTextAsDeletionCandidate(pkg, "rt-a", true);
		MDFRichTextLocalDataBaseManager.markRichTextAsDeletionCandidate(pkg, "rt-c", true);
		// Clears rt-c's mark, so only rt-a is removed next.
		MDFRichTextLocalDataBaseManager.removeDeletionCandidateFlag(pkg, Set.of("rt-c"), monitor);
		MDFRichTextLocalDataBaseManager.removeAllDeletionCandidatesFromRichTextDatabase(pkg, monitor);
		assertEquals(Set.of("rt-c"), MDFRichTextLocalDataBaseManager.getAllRichTexts(pkg));

		store(dir, "rt-d", false, "d");
		// Removes everything outside the given set whether marked or not: rt-c goes although it
		// was never marked.
		MDFRichTextLocalDataBaseManager.cleanupAllRichTextsInDatabase(pkg, Set.of("rt-d"));
		assertEquals(Set.of("rt-d"), MDFRichTextLocalDataBaseManager.getAllRichTexts(pkg));
	}

	@Test
	void copiesAndMergesDatabasesKeepingTheTargetsRichTexts() throws Exception {
		File source = dir("source");
		File target = pkgDir();
		File other = dir("other");
		store(source, "rt-a", false, "source a");
		store(source, "rt-b", true, "source b");
		store(target, "rt-b", true, "target b");

		// An existing rich text in the target is not overwritten: rt-b keeps the target's text
		// while rt-a is added.
		MDFRichTextLocalDataBaseManager.copyRichTexts(source, pkg, Set.of("rt-a", "rt-b"));
		assertArrayEquals(bytes("source a"), MDFRichTextLocalDataBaseManager.getSingleFile(pkg, "rt-a", "content.xml"));
		assertArrayEquals(bytes("target b"), MDFRichTextLocalDataBaseManager.getSingleFile(pkg, "rt-b", "content.xml"));
		// The target directory has no database yet; one is created holding only the copied UUID.
		MDFRichTextLocalDataBaseManager.copyRichTexts(source, other, Set.of("rt-b"));
		assertEquals(Set.of("rt-b"), uuids(other));

		// merged rich texts are deletion candidates until a load confirms them
		store(other, "rt-c", false, "other c");
		// Snapshot taken after other's database is open, so the drop by one shows merge closed the
		// source.
		int open = MDFRichTextLocalDataBaseManager.getOpenConnectionCount();
		MDFRichTextLocalDataBaseManager.mergeRichTextDatabases(other, pkg);
		assertEquals(open - 1, MDFRichTextLocalDataBaseManager.getOpenConnectionCount()); // the source is closed
		assertArrayEquals(bytes("target b"), MDFRichTextLocalDataBaseManager.getSingleFile(pkg, "rt-b", "content.xml"));
		assertArrayEquals(bytes("other c"), MDFRichTextLocalDataBaseManager.getSingleFile(pkg, "rt-c", "content.xml"));
		// rt-c came in through the merge and is removed; rt-b already existed in the target and
		// stays unmarked.
		MDFRichTextLocalDataBaseManager.removeAllDeletionCandidatesFromRichTextDatabase(pkg, new NullProgressMonitor());
		assertEquals(Set.of("rt-a", "rt-b"), MDFRichTextLocalDataBaseManager.getAllRichTexts(pkg));

		// Reuses the closed source; other keeps rt-b and rt-c on disk and gains rt-a.
		MDFRichTextLocalDataBaseManager.mergeRichTextDatabases(source, other);
		assertEquals(Set.of("rt-a", "rt-b", "rt-c"), uuids(other));
	}

	@Test
	void failedMergeIsReportedAndRolledBack() throws Exception {
		File source = dir("source");
		pkgDir();
		store(source, "rt-a", false, "a");
		try (MDFRichtTextManagerAutoCloseable manager = MDFRichTextLocalDataBaseManager.getConnectionToRichTextDataBase(source);
				Statement statement = manager.getConnection().createStatement()) {
			// a file name the target's column cannot hold
			statement.execute("ALTER TABLE " + MDFRichTextLocalDataBaseManager.TABLE_NAME + " ALTER COLUMN filename VARCHAR(300)");
			MDFRichTextLocalDataBaseManager.insertFileInRichTextDB("rt-z", "x".repeat(250), bytes("z"), false, manager.getConnection());
			// Committed explicitly because the connection overload leaves committing to the
			// caller.
			manager.getConnection().commit();
		}
		List<String> failed = new ArrayList<>();
		// Failing UUIDs go to the consumer instead of being thrown.
		MDFRichTextLocalDataBaseManager.mergeRichTextDatabases(source, pkg, failed::add);
		assertEquals(List.of("rt-z"), failed);
		// rt-a is absent too: the whole merge was rolled back, not only rt-z.
		assertEquals(Set.of(), MDFRichTextLocalDataBaseManager.getAllRichTexts(pkg));
	}

	@Test
	void storageExecutorStoresQueuedRichTextsPerDatabase() throws Exception {
		File first = dir("first");
		File second = dir("second");
		// The executor is running right after construction and stops on its own once closed and
		// drained.
		LocalRichTextStorageExecutor executor = new LocalRichTextStorageExecutor();
		// Closing at the end of this block ends intake; queued rich texts are still written
		// afterwards.
		try (executor) {
			assertTrue(executor.isRunning());
			// Each triple is UUID, (LZF flag, container bytes) and target directory; rt-1 and rt-3
			// go to first, rt-2 to second.
			assertTrue(executor.addRichText(new Triple<>("rt-1", new Pair<>(true, lzf("one", "<p>one</p>")), first)));
			executor.addRichText(new Triple<>("rt-2", new Pair<>(false, zip("two", "<p>two</p>")), second));
			executor.addRichText(new Triple<>("rt-3", new Pair<>(false, zip("three", "<p>three</p>")), first));
			// An entry with a null UUID leaves no rich text behind, as the UUID sets below show.
			executor.addRichText(new Triple<>(null, new Pair<>(false, zip("none", "")), first));
		}
		executor.getTask().get(20, TimeUnit.SECONDS); // ends once the queue is drained
		assertFalse(executor.isRunning());
		assertEquals(Set.of("rt-1", "rt-3"), uuids(first));
		assertEquals(Set.of("rt-2"), uuids(second));
	}

	@Test
	void connectionsAreClosedOnlyWhenReleasedAndDataSurvives() throws Exception {
		File dir = pkgDir();
		store(dir, "rt-1", false, "kept");
		int open = MDFRichTextLocalDataBaseManager.getOpenConnectionCount();
		try (MDFRichtTextManagerAutoCloseable manager = MDFRichTextLocalDataBaseManager.getConnectionToRichTextDataBase(pkg)) {
			// While a manager holds the connection, closing returns false and the count stays
			// unchanged.
			assertFalse(MDFRichTextLocalDataBaseManager.closeConnection(dir));
			assertEquals(open, MDFRichTextLocalDataBaseManager.getOpenConnectionCount());
		}
		// Checkpoint before closing, so the data is in the database files that must remain
		// afterwards.
		MDFRichTextLocalDataBaseManager.checkPoint(pkg);
		// Once released, closing succeeds and the count drops by exactly one.
		assertTrue(MDFRichTextLocalDataBaseManager.closeConnection(pkg, true));
		assertEquals(open - 1, MDFRichTextLocalDataBaseManager.getOpenConnectionCount());
		assertTrue(MDFRichTextLocalDataBaseManager.directoryHasRichTextDatabase(dir));

		// Reading by package opens the database again and finds the committed data.
		assertArrayEquals(bytes("kept"), MDFRichTextLocalDataBaseManager.getSingleFile(pkg, "rt-1", "content.xml"));
		MDFRichTextLocalDataBaseManager.closeAllOpenConnections();
		// closeAllOpenConnections leaves no connection counted, including the one just reopened.
		assertEquals(0, MDFRichTextLocalDataBaseManager.getOpenConnectionCount());
	}
}
