/*
 * Checks how MDFObjectUtil and MDFRelationUtil read, add, move and delete relations in the
 * ShopModel fixture. The shop's items list starts as i1, i2, i3, and i1 alone has category c1.
 * Each test edits its own model and then asserts the exact list order or single value that
 * results.
 */
package vi.mdf.nodsl.modeling.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import aquintos.mdf.MDFObjectProxy;

import com.elredor.generalStore.model.MDFRuntimeException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.ShopModel;

/** Relation editing. */
@ExtendWith(HostExtension.class)
class RelationEditingTest {
	private final ShopModel m = new ShopModel();

	@Test
	void relationsAreReadAndEdited() {
		assertEquals(Set.of(m.c1), Set.copyOf(MDFObjectUtil.getRelationTargets(m.i1, "category")));
		assertEquals(Set.of(m.i1, m.i2, m.i3), Set.copyOf(MDFObjectUtil.getRelationTargets(m.shop, "items")));
		// i3 has no category, so the result is empty rather than null.
		assertEquals(List.of(), List.copyOf(MDFObjectUtil.getRelationTargets(m.i3, "category")));
		// Without a role, the targets include the container shop as well as c1.
		assertEquals(Set.of(m.shop, m.c1), Set.copyOf(MDFObjectUtil.getRelationTargets(m.i1)));

		MDFObject i4 = m.pkg.create("Item");
		MDFObjectUtil.addChild(m.shop, i4, "items");
		MDFObjectUtil.removeFromParent(m.i1);
		assertNull(m.i1.refImmediateComposite());
		MDFObjectUtil.addToParent(m.i1, m.shop, "items");
		MDFObjectUtil.addToReference(m.i3, "category", m.c1);
		// i4 is appended, and i1 is removed and added again, so it goes to the end: i2, i3, i4,
		// i1.
		assertEquals(List.of(m.i2, m.i3, i4, m.i1), m.shop.mdfGetValue("items"));
		assertSame(m.c1, m.i3.mdfGetValue("category"));
	}

	@Test
	void relationsAreCreatedAndDeleted() {
		MDFObject i4 = m.pkg.create("Item");
		MDFObject i5 = m.pkg.create("Item");
		// Index 1 inserts at that position, and 99 is past the end so it appends. The list goes
		// from i1, i2, i3 to i1, i4, i2, i3, i5, and deleting i3 leaves i1, i4, i2, i5.
		MDFRelationUtil.createRelation(m.shop, i4, "items", 1);
		MDFRelationUtil.createRelation(m.shop, i5, "items", 99);
		MDFRelationUtil.deleteRelation(m.shop, "items", m.i3);
		// c1 is not in items, so this delete changes nothing.
		MDFRelationUtil.deleteRelation(m.shop, "items", m.c1);
		assertEquals(List.of(m.i1, i4, m.i2, i5), m.shop.mdfGetValue("items"));

		MDFRelationUtil.createRelation(m.i3, m.c1, "category", -1);
		// category already holds c1 after the first call, so a second creation on this
		// single-valued role throws.
		assertThrows(MDFRuntimeException.class, () -> MDFRelationUtil.createRelation(m.i3, m.c1, "category", -1));
		// Deleting a target the role does not hold leaves the value unchanged.
		MDFRelationUtil.deleteRelation(m.i3, "category", m.i1);
		assertSame(m.c1, m.i3.mdfGetValue("category"));
		MDFRelationUtil.deleteRelation(m.i3, "category", m.c1);
		assertNull(m.i3.mdfGetValue("category"));
		// a proxy stands for the object with its XMI id
		MDFRelationUtil.deleteRelation(m.i1, "category", new MDFObjectProxy(m.c1.getUUID()));
		// A proxy built from the UUID does not match, so the category stays.
		assertSame(m.c1, m.i1.mdfGetValue("category"));
		MDFRelationUtil.deleteRelation(m.i1, "category", new MDFObjectProxy(m.c1.getXMIID()));
		assertNull(m.i1.mdfGetValue("category"));
	}
}
