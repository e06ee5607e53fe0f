/*
 * Checks the three replace transformations that bring an artifact back from its history: reuse,
 * branch and copy. The constructor builds the shop, versions a, and captures the binary history of
 * a's subtree. It then renames a, deletes p2 and adds p3, so the live state differs from the
 * history. Each test reverts the history without an existing object and checks where the result is
 * placed, its name and parts, how its composed UUID is formed, and which old UUIDs it maps back
 * to. The last test covers an empty history and a revision of a that the history does not contain.
 */
package vi.mdf.nodsl.modeling.util.binarydelta.replace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.deltamodel.data.BinaryModelWrapper;
import aquintos.deltamodel.data.IRevertInfo;
import aquintos.mm.impl.m2m.rm3.core.IOutermostPackage;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFTag;
import standin.Host;
import standin.HostExtension;
import standin.MemRepository;
import standin.MemServices;
import standin.MetaModel;
import standin.MetaModelBuilder;

import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltaModelBinaryTransformation;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltamodel;
import vi.mdf.nodsl.modeling.util.binarydelta.RevertInfo;
import vi.status.nodsl.base.IResultStatus;

/**
 * Reuse, branch or copy an artifact from its history. The shop holds the category c and the versioned item a
 * (parts p1, p2; typed by c); its history is the binary model of a's subtree taken before a was renamed, p2 deleted
 * and p3 added.
 */
@ExtendWith(HostExtension.class)
class FromHistoryTest {
	/**
	 * Item is the only versioned class and owns Parts. Shop owns items and categories. Typing
	 * links an item to its category through a type-of end, which the reuse test expects not to be
	 * carried over.
	 */
	private static final MetaModel META = MetaModelBuilder.create("ShopHistory", "1.0")
			.pkg("history", "http://example.org/shop/history")
			.metaClass("Named", c -> c.abstractClass().attribute("name", "String"))
			.metaClass("Shop", c -> c.supertypes("Named"))
			.metaClass("Item", c -> c.supertypes("Named").versioned())
			.metaClass("Part", c -> c.supertypes("Named"))
			.metaClass("Category", c -> c.supertypes("Named"))
			.composition("Shop", "shop", "Item", "items")
			.composition("Shop", "owner", "Category", "categories")
			.composition("Item", "item", "Part", "parts")
			.association("Typing", a -> a.end("category", "Category").tag(MDFTag.TYPE_OF).end("members", "Item").many())
			.initialRoot("Shop")
			.build();

	private final MemRepository pkg = new MemRepository(META);
	private final MDFObject shop = named("Shop", "shop", null, null);
	private final MDFObject c = named("Category", "c", shop, "categories");
	private final MDFObject a = named("Item", "a", shop, "items");
	private final MDFObject p1 = named("Part", "p1", a, "parts");
	private final MDFObject p2 = named("Part", "p2", a, "parts");
	/**
	 * Kept because p2 is deleted in the constructor after the history is taken, and later
	 * assertions still map a new part to this UUID.
	 */
	private final String p2Uuid;
	private final BinaryModelWrapper history;

	FromHistoryTest() {
		// Field initializers have already created the objects by this point. The host and the
		// in-memory services are started before the versioning call below.
		Host.start();
		MemServices.registerServices(Host.context());
		a.mdfSetValue("category", c);
		// a gets its initial revision and variant on main, so the history taken next records a as
		// a versioned item.
		MDFObjectUtil.createInitialRevisionAndVariant(a, "main");
		p2Uuid = p2.getUUID();
		// The history is taken before the rename, the deletion of p2 and the addition of p3, so it
		// holds an item named a with parts p1 and p2.
		history = subtree(a);
		a.mdfSetValue("name", "a2");
		p2.refDelete();
		named("Part", "p3", a, "parts");
	}

	/**
	 * Creates a named object and, when parent is not null, adds it to that parent's role. With
	 * null it stays unattached, as shop and shop2 do.
	 */
	private MDFObject named(String className, String name, MDFObject parent, String role) {
		MDFObject object = pkg.create(className);
		object.mdfSetValue("name", name);
		if (parent != null) {
			MDFObjectUtil.addToReference(parent, role, object);
		}
		return object;
	}

	/** The binary model of the object's subtree as created objects. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private BinaryModelWrapper subtree(MDFObject object) {
		MDFDeltamodel delta = new MDFDeltamodel();
		delta.addToCreatedObjectsCollection(object);
		MDFObjectUtil.executeForEachChild(object, (MDFObject child) -> delta.addToCreatedObjectsCollection(child));
		BinaryModelWrapper wrapper = new BinaryModelWrapper();
		assertTrue(new MDFDeltaModelBinaryTransformation().convert(delta, (IOutermostPackage) object.mdfGetOutermostPackage(), wrapper).isOK());
		return wrapper;
	}

	/**
	 * Treats the value of a many-valued reference as a List of MDFObjects and returns their names
	 * as a set, so order and duplicates are ignored.
	 */
	private static Set<String> names(Object objects) {
		return ((List<?>) objects).stream().map(o -> ((MDFObject) o).mdfGetName()).collect(Collectors.toSet());
	}

	/**
	 * Returns the first part of item with the given name. orElseThrow throws
	 * NoSuchElementException if there is none.
	 */
	private static MDFObject part(MDFObject item, String name) {
		return ((List<?>) item.mdfGetValue("parts")).stream().map(MDFObject.class::cast).filter(o -> name.equals(o.mdfGetName()))
				.findFirst().orElseThrow();
	}

	/**
	 * Replaces a, with no existing target object and a progress monitor that does nothing.
	 */
	private IResultStatus<Object> revert(MDFDeltaModelReplaceTransformation transformation, IRevertInfo revertInfo) {
		return transformation.revertWithoutObject(new NullProgressMonitor(), revertInfo, a);
	}

	/**
	 * Runs the transformation on the full history and fails with the status message unless the
	 * status is OK. The result is the newly created object.
	 */
	private MDFObject run(MDFDeltaModelReplaceTransformation transformation) {
		IResultStatus<Object> status = revert(transformation, RevertInfo.build(history));
		assertTrue(status.isOK(), status.getMessage());
		return (MDFObject) status.getResult();
	}

	@Test
	void oldStateOfArtifactIsReusedBelowParent() {
		ReuseFromHistoryMDFDeltaModelTransformation reuse = new ReuseFromHistoryMDFDeltaModelTransformation(pkg, shop, a);
		MDFObject r = run(reuse);

		// The reuse is a new object below the shop, in the history's state. a itself keeps its
		// current name a2 and its parts p1 and p3.
		assertNotSame(a, r);
		assertSame(shop, r.refImmediateComposite());
		assertEquals("a", r.mdfGetName());
		assertEquals(Set.of("p1", "p2"), names(r.mdfGetValue("parts")));
		assertEquals("a2", a.mdfGetName());
		assertEquals(Set.of("p1", "p3"), names(a.mdfGetValue("parts")));
		MDFObject r1 = part(r, "p1");
		MDFObject r2 = part(r, "p2");
		assertEquals(Set.of(r.getXMIID(), r1.getXMIID(), r2.getXMIID()), reuse.getAddedObjectXmiids());
		// Each new object maps to the old UUID it stands for. For example, r2 maps to p2's UUID
		// from before p2 was deleted, although p2 no longer exists.
		assertEquals(Map.of(r, a.getUUID(), r1, p1.getUUID(), r2, p2Uuid),
				reuse.calcNewArtifactToOldUuid(pkg, List.of(a.getUUID(), p1.getUUID(), p2Uuid)));
	}

	@Test
	void reuseIsAnotherContextOfTheSameVersionWithoutOutsideRelations() {
		ReuseFromHistoryMDFDeltaModelTransformation reuse = new ReuseFromHistoryMDFDeltaModelTransformation(pkg, shop, a);
		MDFObject r = run(reuse);
		MDFObject r1 = part(r, "p1");
		// The composed UUID of the reuse keeps a's type UUID as its object UUID and adds a
		// context, which r's part r1 shares.
		ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(r.getUUID());
		assertEquals(a.mdfGetTypeUUID(), uuid.getObjectUUID());
		assertEquals(a.mdfGetVersionID(), r.mdfGetVersionID());
		assertNotNull(uuid.getContextUUID());
		assertEquals(uuid.getContextUUID(), ComposedUUIDParser.extractContextUUID(r1.getUUID()));
		assertEquals(p1.mdfGetTypeUUID(), r1.mdfGetTypeUUID());
		assertEquals(a.getUUID(), reuse.getNew2OldUuids().get(r.getUUID()));
		// the typing by c is not taken along
		assertNull(r.mdfGetValue("category"));
		assertSame(c, a.mdfGetValue("category"));
		// the next reuse below the same parent: the next local reuse sequence
		assertEquals(0, uuid.getLocalReuseSequence());
		MDFObject second = run(new ReuseFromHistoryMDFDeltaModelTransformation(pkg, shop, a));
		assertEquals(1, ComposedUUIDParser.extractLocalReuseSequence(second.getUUID()));
		// below another parent: none
		MDFObject shop2 = named("Shop", "shop2", null, null);
		MDFObject elsewhere = run(new ReuseFromHistoryMDFDeltaModelTransformation(pkg, shop2, a));
		assertSame(shop2, elsewhere.refImmediateComposite());
		assertEquals(-1, ComposedUUIDParser.extractLocalReuseSequence(elsewhere.getUUID()));
	}

	@Test
	void branchIsANewBranchAndCopyANewArtifact() {
		BranchFromHistoryMDFDeltaModelTransformation branch = new BranchFromHistoryMDFDeltaModelTransformation(pkg, shop, a);
		// Branching keeps a's type UUID but puts the result at revision 0 on a new branch, which
		// the package names "-". Its parts carry that branch in their UUIDs.
		MDFObject b = run(branch);
		assertEquals("a", b.mdfGetName());
		assertEquals(a.mdfGetTypeUUID(), b.mdfGetTypeUUID());
		assertNotEquals(a.mdfGetBranch(), b.mdfGetBranch());
		assertEquals(b.mdfGetBranch(), ComposedUUIDParser.extractBranchUUID(part(b, "p2").getUUID()));
		assertEquals("0", b.mdfGetRevision());
		assertEquals("-", pkg.getBranchesUuid2NameMap().get(b.mdfGetBranch()));
		assertEquals(a.getUUID(), branch.getNew2OldUuids().get(b.getUUID()));

		// Copying makes an unrelated artifact with a new type UUID and no branch, but with the
		// history's name and parts.
		MDFObject copy = run(new CopyFromHistoryMDFDeltaModelReplaceTransformation(pkg, shop, a));
		assertSame(shop, copy.refImmediateComposite());
		assertEquals("a", copy.mdfGetName());
		assertEquals(Set.of("p1", "p2"), names(copy.mdfGetValue("parts")));
		assertNotEquals(a.mdfGetTypeUUID(), copy.mdfGetTypeUUID());
		assertNull(copy.mdfGetBranch());
	}

	@Test
	void withoutHistoryOrWithAnotherRevisionNothingIsReused() {
		// The object count before the failing reverts, used to show that they add nothing to the
		// package.
		int objects = pkg.getUUID2MDFObject().size();
		IResultStatus<Object> status = revert(new ReuseFromHistoryMDFDeltaModelTransformation(pkg, shop, a), RevertInfo.buildEmpty());
		assertEquals(IStatus.ERROR, status.getSeverity());

		// a moved on to revision 1: its UUID is not in the history, only the copy finds it by its object UUID
		a.mdfMorphToRevisionBranch(revision -> "1", null, false, false);
		status = revert(new BranchFromHistoryMDFDeltaModelTransformation(pkg, shop, a), RevertInfo.build(history));
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().contains(a.getUUID()), status.getMessage());
		assertEquals(objects, pkg.getUUID2MDFObject().size());
		MDFObject copy = run(new CopyFromHistoryMDFDeltaModelReplaceTransformation(pkg, shop, a));
		assertEquals(Set.of("p1", "p2"), names(copy.mdfGetValue("parts")));
		// Three more objects after the copy: the item and its parts p1 and p2.
		assertEquals(objects + 3, pkg.getUUID2MDFObject().size());
	}
}
