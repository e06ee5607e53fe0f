/*
 * Tests how model objects are copied: reuse clones with cloneForReusage, plain copies through a
 * clone environment, whole-model clones and partial clones, and the search for association ends
 * that a copy leaves open. Each test gets a fresh ShopModel in the field m, so values set in one
 * test never reach another. META is a second, smaller metamodel. It adds a Part with a
 * configuration-kind and a UUID-kind attribute and a supplier end, so the tests can show which
 * attribute kinds and relations a reuse clone carries over under different flags.
 */
package com.elredor.generalStore.utilities.mofmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.ShopModel.names;

import aquintos.core.mm.container.MContainerInstance;
import aquintos.mdf.ICloneEnvironment;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.AttributeKindEnum;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import standin.HostExtension;
import standin.MemRepository;
import standin.MetaModel;
import standin.MetaModelBuilder;
import standin.ModelDump;
import standin.ShopModel;
import vi.mdf.nodsl.modeling.util.MultipleAssociationsEndFilter;

/** Cloning: cloneForReusage, clone, cloneModel, clonePartialModel, open association ends. */
@ExtendWith(HostExtension.class)
class CloningTest {
	/**
	 * The supplier end takes one Supplier and the parts end many Parts. The two attribute kinds
	 * let the clone flags be checked one against the other: one call keeps the relation and drops
	 * both values, the other keeps variant and drops the relation.
	 */
	private static final MetaModel META = MetaModelBuilder.create("ShopClone", "1.0").pkg("clone", "http://example.org/shop/clone")
			.metaClass("Part", c -> c.attribute("variant", "String", a -> a.kind(AttributeKindEnum.CONFIGURATION_ATTRIBUTE))
					.attribute("key", "String", a -> a.kind(AttributeKindEnum.UUID_ATTRIBUTE)))
			.metaClass("Supplier")
			.association("Supply", a -> a.end("supplier", "Supplier").end("parts", "Part").many())
			.build();

	/**
	 * JUnit creates a new test-class instance for each test method by default, so each test may
	 * change this model freely.
	 */
	private final ShopModel m = new ShopModel();

	/**
	 * Reads the many-valued feature as a list and returns its first element. The cast is
	 * unchecked, so a wrong expected type only fails where the value is assigned, and an empty
	 * list throws IndexOutOfBoundsException.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T first(MDFObject object, String role) {
		return (T) ((List<?>) object.mdfGetValue(role)).get(0);
	}

	@Test
	void cloneForReusage() {
		// The reuse is a new object linked to the shop with a UUID of its own, held in a container
		// instance whose type is the shop's container.
		MDFObject reuse = MDFObjectUtil.cloneForReusage(m.pkg, m.shop);
		assertTrue(reuse.isReuseOf(m.shop));
		assertNotEquals(m.shop.getUUID(), reuse.getUUID());
		assertTrue(reuse.mdfGetMDFContainer() instanceof MContainerInstance);
		assertSame(m.shop.mdfGetMDFContainer(), reuse.mdfGetMDFContainer().mdfGetContainerType());
		// The composed items are cloned along with the shop and keep the names of the originals.
		assertEquals(Set.of("i1", "i2", "i3"), names((List<?>) reuse.mdfGetValue("items")));
		MDFObject i1 = first(reuse, "items");
		assertTrue(i1.isReuseOf(m.i1));
		// Inside the clone, an item's category points to the category's clone, not to the
		// original, so relations within the cloned tree are rewired to the copies.
		assertSame(first(reuse, "categories"), i1.mdfGetValue("category"));
		// The original c1 still lists only the original items, so cloning adds nothing to
		// relations of the originals.
		assertEquals(List.of(m.i1, m.i2), m.c1.mdfGetValue("members"));
	}

	@Test
	void externalRelationsAndOpenAssociationEnds() {
		// the type-of relation to the category outside is copied; the members of a category are not (items take one)
		MDFObject i1 = MDFObjectUtil.cloneForReusage(m.pkg, (MDFObject) m.i1);
		assertSame(m.c1, i1.mdfGetValue("category"));
		// A one-element input gives a one-element result, whose get(0) is the clone of c1.
		assertEquals(List.of(), MDFObjectUtil.cloneForReusage(m.pkg, List.of(m.c1), true, false).get(0).mdfGetValue("members"));

		// The clipboard starts empty and must stay empty, because the lookups below only inspect
		// the model, as the last assertion checks.
		MemRepository clipboard = new MemRepository(ShopModel.META);
		// getValue1 maps each object to the names of its ends that are left open. With no filter,
		// the members end of c1 is reported.
		assertEquals(Map.of(m.c1, Set.of("members")), ExternalRelationsUtil.findOpenAssociationEndsAndNoLockNeedingExternalRelations(
				m.pkg, List.of(m.c1), clipboard, null, false).getValue1());
		// A MultipleAssociationsEndFilter drops the members end, which leaves an empty set for c1.
		assertEquals(Map.of(m.c1, Set.of()), ExternalRelationsUtil.findOpenAssociationEndsAndNoLockNeedingExternalRelations(
				m.pkg, List.of(m.c1), clipboard, new MultipleAssociationsEndFilter(), false).getValue1());
		// For the inputs i1 and i3, i1's category end is reported because its target c1 is not
		// among the inputs.
		assertEquals(Set.of("category"), ExternalRelationsUtil.findOpenAssociationEndsAndExternalRelationsAsSet(m.pkg,
				List.of(m.i1, m.i3), clipboard, null).get(m.i1));
		assertEquals(0, clipboard.getAllObjectsCount());

		// a relation whose target needs no lock; context and auto-valued attributes
		MemRepository pkg = new MemRepository(META);
		// Part and supplier live in the same repository, which is passed as the target as well,
		// and the supplier end is still reported.
		MDFObject part = pkg.create("Part");
		MDFObject supplier = pkg.create("Supplier");
		part.mdfSetValue("supplier", supplier);
		part.mdfSetValue("variant", "v1");
		part.mdfSetValue("key", "k1");
		assertEquals(Set.of("supplier"), ExternalRelationsUtil.findOpenAssociationEndsAndNoLockNeedingExternalRelationsAsSet(pkg,
				List.of(part), pkg, null));
		// With true as the third argument the clone keeps the supplier relation but leaves out
		// both the configuration and the UUID attribute values.
		MDFObject reuse = MDFObjectUtil.cloneForReusage(pkg, part, true).get(0);
		assertSame(supplier, reuse.mdfGetValue("supplier"));
		assertNull(reuse.mdfGetValue("variant"));
		assertNull(reuse.mdfGetValue("key"));
		// These flags give the opposite result: the supplier relation is dropped and the
		// configuration value v1 is copied.
		reuse = MDFObjectUtil.cloneForReusage(pkg, List.of(part), false, true, false).get(0);
		assertNull(reuse.mdfGetValue("supplier"));
		assertEquals("v1", reuse.mdfGetValue("variant"));
	}

	@Test
	void copiesAndModelClones() throws Exception {
		ICloneEnvironment environment = MDFObjectUtil.getDefaultCloneEnvironment(m.pkg, false);
		// A plain clone, unlike a reuse, is not linked to its original, but it keeps the name and
		// the category relation that points outside.
		MDFObject copy = MDFObjectUtil.clone(environment, m.i2);
		assertFalse(copy.isReuseOf(m.i2));
		assertEquals("i2", copy.mdfGetName());
		assertSame(m.c1, copy.mdfGetValue("category"));
		// An environment given as Map::of is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> MDFObjectUtil.clone(Map::of, m.i2));

		// The whole package is cloned, and the dumps of the original and the clone must be equal.
		assertEquals(ModelDump.of(m.pkg), ModelDump.of(MDFObjectUtil.cloneModel(m.pkg)));
		// With no target package, cloning only i1 gives a package with exactly one object, and
		// category is empty because c1 was not cloned.
		MDFOutermostPackage partial = MDFObjectUtil.clonePartialModel(List.of(m.i1), null, null);
		assertEquals(1, partial.getUUID2MDFObject().size());
		assertNull(partial.getElementByUUID(m.i1.getUUID()).mdfGetValue("category"));
		// into a package that has the category: the relation is restored
		partial = MDFObjectUtil.clonePartialModelAsync(List.of(m.c1), null, null);
		MDFObjectUtil.clonePartialModel(List.of(m.i1), partial, null);
		assertEquals(m.c1.getXMIID(), ((MDFObject) partial.getElementByUUID(m.i1.getUUID()).mdfGetValue("category")).getXMIID());
	}
}
