/*
 * Clones parts of a shop model from one MemRepository into another and checks what comes along
 * with the clone: the shared category, container links and the file content of Doc objects. The
 * fields build a Shop with one Section holding two Items, plus a Category. The constructor links
 * both items to that category, so the neighbour c1 is reached through two references. The tests
 * follow MDFCloneUtil and MDFFileCloneUtil and inspect the clone environment, which maps originals
 * to clones and files to cloned files.
 */
package vi.mdf.nodsl.modeling.util.clone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.mdf.ICloneEnvironment;
import aquintos.utilities.Pair;

import com.elredor.generalStore.model.MDFRuntimeException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import ru.novosoft.mdf.ext.MDFFile2;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFTag;
import ru.novosoft.mdf.impl.CloneEnvironment;
import standin.HostExtension;
import standin.MemFile;
import standin.MemFileManager;
import standin.MemObject;
import standin.MemRepository;
import standin.MetaModel;
import standin.MetaModelBuilder;
import vi.status.nodsl.base.IResultStatus;

/** Cloning with neighbours into a temporary outermost package, and the files of the clones. */
@ExtendWith(HostExtension.class)
class CloneWithNeighborsTest {
	/**
	 * Shop is the only versioned class and Doc the only file class. Typing tags its category end
	 * TYPE_OF and allows many members.
	 */
	static final MetaModel META = MetaModelBuilder.create("ShopClone", "1.0")
			.pkg("shop", "http://example.org/shopclone")
			.metaClass("Named", c -> c.abstractClass().attribute("name", "String"))
			.metaClass("Shop", c -> c.supertypes("Named").versioned())
			.metaClass("Section", c -> c.supertypes("Named"))
			.metaClass("Item", c -> c.supertypes("Named"))
			.metaClass("Category", c -> c.supertypes("Named"))
			.metaClass("Doc", c -> c.supertypes("Named").file())
			.composition("Shop", "shop", "Section", "sections")
			.composition("Section", "section", "Item", "items")
			.composition("Shop", "owner", "Category", "categories")
			.composition("Item", "item", "Doc", "docs")
			.association("Typing", a -> a.end("category", "Category").tag(MDFTag.TYPE_OF).end("members", "Item").many())
			.build();

	/**
	 * pkg holds the originals, and temporary receives the clones.
	 */
	private final MemRepository pkg = new MemRepository(META);
	private final MemRepository temporary = new MemRepository(META);
	/**
	 * Field initializers run in order, so each parent exists before its child is created.
	 */
	private final MDFObject shop = named("Shop", "shop");
	private final MDFObject section = child(shop, "sections", "Section", "s1");
	private final MDFObject i1 = child(section, "items", "Item", "i1");
	private final MDFObject i2 = child(section, "items", "Item", "i2");
	private final MDFObject c1 = child(shop, "categories", "Category", "c1");

	CloneWithNeighborsTest() {
		// Both items point at c1, so a single cloned category has to serve both item clones.
		i1.mdfSetValue("category", c1);
		i2.mdfSetValue("category", c1);
	}

	@Test
	void subtreeIsClonedWithItsNeighbors() {
		MDFObject clone = MDFCloneUtil.cloneSubtreeWithNeighborsToTemporaryOutermost(section, temporary, null, new NullProgressMonitor())
				.getResult();
		assertSame(temporary, clone.mdfGetOutermostPackage());
		List<?> items = (List<?>) clone.mdfGetValue("items");
		assertEquals(2, items.size());
		MDFObject cloneOfI1 = (MDFObject) items.get(0);
		assertSame(clone, cloneOfI1.mdfGetValue("section"));
		MDFObject cloneOfC1 = (MDFObject) cloneOfI1.mdfGetValue("category");
		// The neighbour's clone keeps c1's UUID and XMI ID but lives in the temporary package.
		assertEquals(c1.getUUID(), cloneOfC1.getUUID());
		assertEquals(c1.getXMIID(), cloneOfC1.getXMIID());
		assertSame(temporary, cloneOfC1.mdfGetOutermostPackage());
		// The second item's clone points at that same category clone.
		assertSame(cloneOfC1, ((MDFObject) items.get(1)).mdfGetValue("category"));
	}

	@Test
	void artifactIsClonedWithOrWithoutNeighborsAndUpToItsVersionedParent() {
		IResultStatus<Pair<MDFObject, ICloneEnvironment>> with = MDFCloneUtil.cloneArtifactWithNeighborsToTemporaryOutermost(i1,
				temporary, null);
		MDFObject clone = with.getResult().getValue1();
		assertEquals("c1", ((MDFObject) clone.mdfGetValue("category")).mdfGetName());
		// Cloning i1 as an artifact leaves its container link empty. cloneUpToCompositeVO then
		// supplies a clone of section above it.
		assertNull(clone.mdfGetValue("section"));

		// The map starts with the clone's XMI ID mapped to i1's, and it gains top's mapping to
		// section's.
		Map<String, String> newToOld = new HashMap<>(Map.of(clone.getXMIID(), i1.getXMIID()));
		MDFObject top = MDFCloneUtil.cloneUpToCompositeVO(clone, pkg, newToOld);
		assertEquals("s1", top.mdfGetName());
		assertSame(top, clone.mdfGetValue("section"));
		// top has no composite of its own, so no clone of the versioned shop is created above it.
		assertNull(top.refImmediateComposite());
		assertEquals(section.getXMIID(), newToOld.get(top.getXMIID()));
		// For i2, an original that was never cloned, the call returns null.
		assertNull(MDFCloneUtil.cloneUpToCompositeVO(i2, pkg, new HashMap<>()));

		MemRepository other = new MemRepository(META);
		MDFObject bare = MDFCloneUtil.cloneArtifactWithoutNeighborsToTemporaryOutermost(i2, other, null, new NullProgressMonitor())
				.getResult().getValue1();
		assertEquals("i2", bare.mdfGetName());
		assertNull(bare.mdfGetValue("category"));
		// Without neighbours the category stays unset, and c1 does not appear in other.
		assertTrue(other.getElementByXmiId(c1.getXMIID()) == null);

		// Cloning into pkg, the package the original lives in, throws.
		assertThrows(MDFRuntimeException.class, () -> MDFCloneUtil.cloneArtifactWithNeighborsToTemporaryOutermost(i1, pkg, null));
	}

	@Test
	void clonedFilesAreReattachedOrRenamed(@TempDir Path dir) throws IOException {
		// A real file in the JUnit temporary directory supplies the content.
		File content = Files.writeString(dir.resolve("a.txt"), "a").toFile();
		MDFFile2 config = (MDFFile2) named("Doc", "config");
		// The file manager, built with config, is installed before doc is created.
		pkg.setFileManager(new MemFileManager("files", config));
		MDFFile2 doc = (MDFFile2) child(i1, "docs", "Doc", "d1");
		MemFile file = (MemFile) MemObject.of(doc);
		file.setOrigFileName("a.txt");
		file.mdfSetFileID("f1", null);
		file.setLocalFile(content);
		// A second Doc is created with no content set.
		child(i1, "docs", "Doc", "withoutContent");

		CloneEnvironment env = (CloneEnvironment) MDFCloneUtil.cloneArtifactWithNeighborsToTemporaryOutermost(i1, temporary, null,
				e -> e._originalFile2newFileName.put(doc, "b.txt"), new NullProgressMonitor()).getResult().getValue2();
		MDFFile2 clone = (MDFFile2) env.getOriginalToClone().get(doc);
		assertEquals(2, env.getOriginalFileToClone().size());
		// Before post-processing, two file entries are recorded and the clone has no local copy
		// yet.
		assertFalse(clone.getFile().hasLocalCopy());
		// Post-processing attaches the original content file and applies the new name, then
		// empties the file map.
		MDFFileCloneUtil.postProcessFilesAfterClone(env);
		assertEquals(content, clone.getFile().getFile());
		assertEquals("b.txt", clone.mdfGetOrigFileName());
		assertEquals(Map.of(), env.getOriginalFileToClone());

		CloneEnvironment renaming = (CloneEnvironment) MDFCloneUtil.cloneArtifactWithoutNeighborsToTemporaryOutermost(i1,
				new MemRepository(META), null, e -> {
					// Reattaching is switched off and the destination is marked not foreign. With
					// an inferred identity set, the clone is only renamed to c.txt and gets no
					// file.
					e.setReattachFiles(false);
					e._foreignDestinationOutermostPackage = false;
					e._originalFile2newFileName.put(doc, "c.txt");
				}, new NullProgressMonitor()).getResult().getValue2();
		MDFFile2 renamed = (MDFFile2) renaming.getOriginalToClone().get(doc);
		((MemFile) MemObject.of(renamed)).setInferredIdentity("inferred");
		MDFFileCloneUtil.postProcessFilesAfterClone(renaming);
		assertEquals("c.txt", renamed.mdfGetOrigFileName());
		assertNull(renamed.getFile().getFile());

		// Reattaching onto config under a new name leaves config without a file.
		MDFFileCloneUtil.reattach(doc, config, "d.txt");
		assertNull(config.getFile());
	}

	private MDFObject named(String className, String name) {
		MDFObject object = pkg.create(className);
		object.mdfSetValue("name", name);
		return object;
	}

	/**
	 * Creates the object in pkg and adds it to the parent's role.
	 */
	private MDFObject child(MDFObject parent, String role, String className, String name) {
		MDFObject object = named(className, name);
		MDFObjectUtil.addToReference(parent, role, object);
		return object;
	}
}
