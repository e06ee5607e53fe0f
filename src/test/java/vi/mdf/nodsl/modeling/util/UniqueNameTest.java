/*
 * Exercises the naming helpers against a small in-memory model. Each test builds folders,
 * documents and locked objects under one root folder through add. It then asserts the paths,
 * artifact names, name comparisons and suffix assignments that UniqueNameUtility computes, and the
 * model paths that ModelUniquePathUtils builds from a fixed login. In META, Folder uses alias as
 * its context name and Doc is a file, so the expected strings show how an alias prefix and a file
 * extension enter a name. Each test gets its own repository and root, because both are instance
 * fields and JUnit 5 creates a new instance for every test method.
 */
package vi.mdf.nodsl.modeling.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.authentication.CustomDataConstants;
import aquintos.authentication.ILogin;
import aquintos.utilities.caching.TempCacheRegistry;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.MemFile;
import standin.MemObject;
import standin.MemRepository;
import standin.MetaModel;
import standin.MetaModelBuilder;

/** Unique names and paths of folders and files, unique model paths, element name collections. */
@ExtendWith(HostExtension.class)
class UniqueNameTest {
	/** Folders (with an alias as context name) holding folders, files (Doc, which hold files) and Locked objects. */
	static final MetaModel META = MetaModelBuilder.create("ShopNames", "1.0")
			.pkg("names", "http://example.org/names")
			.metaClass("Named", c -> c.abstractClass().attribute("name", "String"))
			.metaClass("Folder", c -> c.supertypes("Named").contextNameAttribute("alias").attribute("alias", "String"))
			.metaClass("Doc", c -> c.supertypes("Named").file())
			.metaClass("Locked", c -> c.supertypes("Named").prohibitsFiles())
			.composition("Folder", "parent", "Folder", "folders")
			.composition("Folder", "owner", "Doc", "docs")
			.composition("Doc", "doc", "Doc", "attachments")
			.composition("Folder", "holder", "Locked", "locked")
			.build();

	/**
	 * Every object a test creates lives in this repository, which is built on META.
	 */
	private final MemRepository pkg = new MemRepository(META);
	/**
	 * Top folder with no container; its path is "/root", and every other object in these tests is
	 * placed below it.
	 */
	private final MDFObject root = add(null, null, "Folder", "root");

	/**
	 * Creates an object of the named metaclass and sets its name. When a parent is given, the
	 * object is linked into the parent's role, which makes the parent its container; with a null
	 * parent the object stays at top level.
	 */
	private MDFObject add(MDFObject parent, String role, String className, String name) {
		MDFObject object = pkg.create(className);
		object.mdfSetValue("name", name);
		if (parent != null) {
			parent.refAddToReference(role, object);
		}
		return object;
	}

	@Test
	void pathsOfFoldersAndFiles() {
		MDFObject sub = add(root, "folders", "Folder", "sub");
		// A document inside a subfolder, plus an attachment held by that document, so the path has
		// to pass through a file.
		MDFObject doc = add(sub, "docs", "Doc", "a.txt");
		MDFObject attachment = add(doc, "attachments", "Doc", "b.txt");
		assertEquals("/root/sub/a.txt", UniqueNameUtility.getPath(doc));
		// The attachment sits below a segment made of the document name plus "_folder", so b.txt
		// inside a.txt gives /root/sub/a.txt_folder/b.txt.
		assertEquals("/root/sub/a.txt_folder/b.txt", UniqueNameUtility.getPath(attachment));
		assertEquals("/root", UniqueNameUtility.getPath(root));
		// With a start object, the path is relative to it and begins with the separator, so root
		// itself is left out.
		assertEquals("\\sub\\a.txt", UniqueNameUtility.getPath(doc, root, "\\"));
		// With only a separator, the path starts from the top container and uses that separator
		// between all segments.
		assertEquals("::root::sub::a.txt", UniqueNameUtility.getPath(doc, "::"));
		assertEquals("/sub", UniqueNameUtility.getPath(sub, root, "/"));
		assertEquals("\\sub", UniqueNameUtility.getPath(sub, root, "\\"));
	}

	@Test
	void artifactNamesOfFoldersAndFiles() {
		MDFObject folder = add(root, "folders", "Folder", "a.b");
		folder.mdfSetValue("alias", "A");
		folder.setNameUniquenessSuffix("1");
		// The alias comes before the name, joined by a space, and the uniqueness suffix goes after
		// the name: alias A, name a.b and suffix 1 give "A a.b1".
		assertEquals("A a.b1", UniqueNameUtility.getArtifactName(folder));
		assertEquals("A a.b", UniqueNameUtility.getArtifactNameIgnoreUniquenessSuffix(folder));
		// Document with a null name; its artifact name is expected to come from the original file
		// name set on the next line.
		MDFObject doc = add(root, "docs", "Doc", null);
		((MemFile) MemObject.of(doc)).setOrigFileName("report.tar.gz");
		doc.setNameUniquenessSuffix("1");
		// For files the suffix goes in before the extension, counted from the first dot:
		// report.tar.gz with suffix 1 becomes report1.tar.gz, not report.tar1.gz.
		assertEquals("report1.tar.gz", UniqueNameUtility.getArtifactName(doc));
		// A name made of one blank gives the placeholder underscore.
		assertEquals("_", UniqueNameUtility.getArtifactName(add(root, "folders", "Folder", " ")));

		assertEquals("_", UniqueNameUtility.transformName(" ", false));
		// Surrounding blanks are trimmed, and '/' and ':' inside the name become '_'.
		assertEquals("a_b_c", UniqueNameUtility.transformName(" a/b:c ", false));
		// A trailing dot becomes '_' unless the second argument is true; a lone dot becomes "_"
		// when the argument is false.
		assertEquals("end_", UniqueNameUtility.transformName("end.", false));
		assertEquals("end.", UniqueNameUtility.transformName("end.", true));
		assertEquals("_", UniqueNameUtility.transformName(".", false));
	}

	@Test
	void nameComparisons() {
		MDFObject upper = add(root, "folders", "Folder", "Docs");
		MDFObject lower = add(root, "folders", "Folder", "docs");
		MDFObject aliased = add(root, "folders", "Folder", "docs");
		aliased.mdfSetValue("alias", "B");
		MDFObject suffixed = add(root, "folders", "Folder", "new");
		suffixed.setNameUniquenessSuffix("1");
		// Artifact names compare case-insensitively, so Docs and docs are equal, while the alias B
		// on aliased makes it differ from upper.
		assertTrue(UniqueNameUtility.areArtefactNamesEquals(upper, lower));
		assertFalse(UniqueNameUtility.areArtefactNamesEquals(upper, aliased));
		// The new alias applies to the first object: upper read as "b Docs" matches aliased as "B
		// docs".
		assertTrue(UniqueNameUtility.areArtefactNamesEqualsWithNewAliasName(upper, "b", null, aliased));
		// Upper, renamed to "new" with suffix 1, matches suffixed, which is "new1"; without the
		// suffix the two differ.
		assertTrue(UniqueNameUtility.areArtefactNamesEqualsWithNewName(upper, "new", "1", suffixed));
		assertFalse(UniqueNameUtility.areArtefactNamesEqualsWithNewName(upper, "new", null, suffixed));
		// Name Docs, no alias and no suffix replace those of the second object, so aliased read as
		// plain Docs matches upper.
		assertTrue(UniqueNameUtility.areArtefactNamesEqualWithAllNew(upper, aliased, "Docs", null, null));
		// Returns the first other child of root that clashes once the given value is applied to
		// the object; "DOCS" as upper's name clashes with lower.
		assertSame(lower, UniqueNameUtility.checkUniquenessNames(root, upper, "DOCS", false, ""));
		// With true, the value is taken as the object's alias: lower with alias b reads "b docs"
		// and clashes with aliased.
		assertSame(aliased, UniqueNameUtility.checkUniquenessNames(root, lower, "b", true, ""));
		assertNull(UniqueNameUtility.checkUniquenessNames(root, upper, "other", false, ""));
		// True only for the "name" feature, with a new name that clashes with no sibling; the
		// clashing "docs", the feature "size" and the containerless root all give false.
		assertTrue(UniqueNameUtility.canResetUniquenessNameSuffix(upper, "other", "name"));
		assertFalse(UniqueNameUtility.canResetUniquenessNameSuffix(upper, "docs", "name"));
		assertFalse(UniqueNameUtility.canResetUniquenessNameSuffix(upper, "other", "size"));
		assertFalse(UniqueNameUtility.canResetUniquenessNameSuffix(root, "other", "name"));
		// Converts the objects to their names, keeping the given order and the original case.
		assertEquals(List.of("Docs", "docs"),
				new StringMdfCollectionConverter(List.of(upper, lower), new ElementNameStringMDFObjectIdentifierProvider()).convert());
	}

	@Test
	void ensureUniquePathGivesSiblingsSuffixes() {
		MDFObject x1 = add(root, "folders", "Folder", "x");
		MDFObject x2 = add(root, "folders", "Folder", "x");
		MDFObject x3 = add(root, "folders", "Folder", "x");
		add(root, "folders", "Folder", "report_folder");
		MDFObject report = add(root, "docs", "Doc", "report");
		MDFObject plain = add(root, "docs", "Doc", "x.txt");
		MDFObject plain2 = add(root, "docs", "Doc", "x.txt");
		MDFObject locked = add(root, "locked", "Locked", "x");
		// Called on one folder, it also gives suffixes to the siblings that clash with it: the
		// first x keeps no suffix and the later ones get 0 and 1 in creation order.
		UniqueNameUtility.ensureUniquePath(x1, new HashSet<>());
		assertNull(x1.mdfGetNameUniquenessSuffix());
		assertEquals("x0", UniqueNameUtility.getArtifactName(x2));
		assertEquals("x1", UniqueNameUtility.getArtifactName(x3));
		// The document report gets a suffix although no other document has that name; its
		// "_folder" segment, report_folder, would clash with the existing folder.
		assertEquals("report0", UniqueNameUtility.getArtifactName(report));
		assertNull(plain.mdfGetNameUniquenessSuffix());
		// The second x.txt gets its suffix before the extension.
		assertEquals("x0.txt", UniqueNameUtility.getArtifactName(plain2));
		// The Locked object, whose class prohibits files, keeps no suffix even though it shares
		// the name x.
		assertNull(locked.mdfGetNameUniquenessSuffix());
	}

	@Test
	void namesWithTheTemporaryNameCache() {
		MDFObject upper = add(root, "folders", "Folder", "Docs");
		MDFObject lower = add(root, "folders", "Folder", "docs");
		// The same queries run while a temporary name cache is registered; the try-with-resources
		// ends that registration.
		try (TempCacheRegistry.RunState cache = TempCacheRegistry.execWithRegisteredCache(UniqueNameUtility.NAME_CACHE, HashMap.class)) {
			assertSame(lower, UniqueNameUtility.checkUniquenessNames(root, upper, "DOCS", false, ""));
			assertFalse(UniqueNameUtility.areArtefactNamesEqualWithAllNew(lower, upper, "new", null, null));
			// Inside the cache the artifact name still reflects the object's current name and
			// suffix.
			assertEquals("Docs", UniqueNameUtility.getArtifactName(upper));
		}
		// twin is added after the first cached run has ended, and the second run still finds it
		// and gives it a suffix.
		MDFObject twin = add(root, "folders", "Folder", "Docs");
		// The five-second limit makes a non-ending suffix assignment under the cache fail the test
		// instead of hanging it.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			try (TempCacheRegistry.RunState cache = TempCacheRegistry.execWithRegisteredCache(UniqueNameUtility.NAME_CACHE, HashMap.class)) {
				UniqueNameUtility.ensureUniquePath(upper, new HashSet<>());
			}
		});
		// "docs" differs only in case and took the first suffix
		assertEquals("docs0", UniqueNameUtility.getArtifactName(lower));
		// Docs, docs and the later Docs are one name case-insensitively, so upper keeps none,
		// lower takes 0 and twin takes 1.
		assertEquals("Docs1", UniqueNameUtility.getArtifactName(twin));
	}

	@Test
	void uniqueModelPathsOfLogins() {
		Login login = new Login("Server1", "Ann", "Modeler", "Shop.eea", Map.of(CustomDataConstants.SID.getKey(), "Sid7"));
		// The host, the login and the data store are lowercased, while the SID from custom data
		// and the role keep their case: server1/Sid7/ann/Modeler/shop.eea.
		assertEquals("server1/Sid7/ann/Modeler/shop.eea", ModelUniquePathUtils.getUniquePath2TierModel(login, true));
		// The 3-tier path has no SID segment and ends with the given context.
		assertEquals("server1/ann/Modeler/shop.eea/ctx", ModelUniquePathUtils.getUniquePath3TierModel(login, "ctx", true));
		// The file-system path is the host plus the data store, lowercased and without its
		// extension; with false the data-store part is empty and only "server1/" remains.
		assertEquals("server1/shop", ModelUniquePathUtils.getUniquePathFileSystemModel(login, true));
		assertEquals("server1/", ModelUniquePathUtils.getUniquePathFileSystemModel(login, false));

		Login auth = new Login("", "Bob", "Admin", "AUTH_MODEL", Map.of());
		// With an empty host and no SID, the path starts with '/' and the missing SID prints as
		// null; for this login the expected path also has no role segment.
		assertEquals("/null/bob/auth_model", ModelUniquePathUtils.getUniquePath2TierModel(auth, true));
		// With false and a null context, the path stops after the role and ends with '/'.
		assertEquals("/bob/Admin/", ModelUniquePathUtils.getUniquePath3TierModel(auth, null, false));
		// An empty host becomes localhost in the file-system path.
		assertEquals("localhost/auth_model", ModelUniquePathUtils.getUniquePathFileSystemModel(auth, true));
		// With the role and the data store both null, the expected 3-tier path names the role
		// ADMIN in upper case.
		assertEquals("/bob/ADMIN/", ModelUniquePathUtils.getUniquePath3TierModel(new Login("", "Bob", null, null, Map.of()), null, true));
	}

	/** A login with fixed values. */
	private static final class Login implements ILogin {
		private final String _host;
		private final String _login;
		private final String _role;
		private String _dataStore;
		/**
		 * Custom data is looked up with Map.get, so a key that is absent, such as the SID of auth,
		 * gives null.
		 */
		private final Map<String, String> _customData;

		Login(String host, String login, String role, String dataStore, Map<String, String> customData) {
			_host = host;
			_login = login;
			_role = role;
			_dataStore = dataStore;
			_customData = customData;
		}

		@Override
		public String getHost() {
			return _host;
		}

		@Override
		public String getLogin() {
			return _login;
		}

		@Override
		public String getRoleName() {
			return _role;
		}

		@Override
		public String getDataStoreName() {
			return _dataStore;
		}

		@Override
		public void setDataStoreName(String dataStoreName) {
			_dataStore = dataStoreName;
		}

		@Override
		public String getCustomData(String key) {
			return _customData.get(key);
		}

		@Override
		public int getType() {
			return 0;
		}
	}
}
