/*
 * Checks subtree traversal and ancestry in MDFObjectUtil, plus AllInstancesOfTypeProvider, on the
 * ShopModel fixture. The fixture has the shop as root, with i1, i2, i3 in items and c1 in
 * categories. Traversal results are compared as sets, except for executeForEachChild, whose
 * visiting order is asserted.
 */
package vi.mdf.nodsl.modeling.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.ShopModel.names;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.Item;
import standin.ShopModel;

/** Subtree traversal and ancestry. */
@ExtendWith(HostExtension.class)
class TraversalTest {
	private final ShopModel m = new ShopModel();

	@Test
	void subtreesAndAncestry() {
		// The root itself is not part of its descendants.
		assertEquals(Set.of("c1", "i1", "i2", "i3"), names(MDFObjectUtil.getAllChildrenRecursive(m.shop)));
		List<Item> items = new ArrayList<>();
		// This overload fills the caller's list and keeps only Item instances, so c1 is left out.
		MDFObjectUtil.getAllChildrenRecursive(m.shop, items, Item.class);
		assertEquals(3, items.size());
		List<String> visited = new ArrayList<>();
		MDFObjectUtil.executeForEachChild(m.shop, (Consumer<MDFObject>) o -> visited.add(o.mdfGetName()));
		// The order follows the roles, items before categories.
		assertEquals(List.of("i1", "i2", "i3", "c1"), visited);
		// The path up to the parents adds the shop to i1.
		assertEquals(Set.of("i1", "shop"), names(MDFObjectUtil.getChildrenRecursiveWithPathToParents(List.of(m.i1))));

		assertSame(m.shop, MDFObjectUtil.findNearestCommonParent(m.i1, m.c1));
		// Elements that have an ancestor in the list are dropped, so only the shop remains.
		assertEquals(Set.of(m.shop), MDFObjectUtil.extractRoots(List.of(m.i1, m.shop, m.c1)));
		// Without the shop in the list, i1 and c1 are both roots of their own.
		assertEquals(Set.of(m.i1, m.c1), MDFObjectUtil.extractRoots(List.of(m.i1, m.c1)));
		assertTrue(MDFObjectUtil.isDescendant(m.i1, m.shop));
		assertFalse(MDFObjectUtil.isDescendant(m.shop, m.i1));
		assertTrue(MDFObjectUtil.isParent(m.shop, m.i1));
		assertFalse(MDFObjectUtil.isParent(m.i1, m.shop));
		assertEquals(Set.of(m.shop), MDFObjectUtil.getAllParents(m.i1));
		assertSame(m.shop, MDFObjectUtil.getRootOfModel(m.i2));

		// With the first flag true, Named matches the four Named descendants of the shop. With it
		// false, abstract Named matches none, while Item still finds its three items.
		assertEquals(4, new AllInstancesOfTypeProvider("Named", true, true).getAllInstancesOfType(m.shop).size());
		assertEquals(3, new AllInstancesOfTypeProvider("Item", false, true).getAllInstancesOfType(m.shop).size());
		assertEquals(0, new AllInstancesOfTypeProvider("Named", false, true).getAllInstancesOfType(m.shop).size());
	}
}
