/*
 * Checks what MDFObjectUtil, MetaDataUtility and MDFFeatureInfoUtil report about containment and
 * associations in the ShopModel fixture. In that fixture the shop holds items and categories, and
 * i1 points at c1 through category. The one test only reads the model. It moves from role names,
 * to metamodel ends, to relation info, and last to parent references and marker attributes.
 */
package vi.mdf.nodsl.modeling.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.ShopModel.names;

import aquintos.utilities.Pair;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.List;
import java.util.Set;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.impl.MDFRelationInfo;
import standin.HostExtension;
import standin.ShopModel;

/** Containment and associations. */
@ExtendWith(HostExtension.class)
class ContainmentTest {
	/**
	 * JUnit by default creates a new test instance for each test method, so each test gets a model
	 * nobody has edited.
	 */
	private final ShopModel m = new ShopModel();

	@Test
	void containmentAndAssociations() {
		MofClass shop = m.metaClass(m.shop);
		// The order items then categories is part of the expectation, and a leaf such as i1 gives
		// an empty list rather than null.
		assertEquals(List.of("items", "categories"), MDFObjectUtil.getAvailableChildrenRoleNames(m.shop));
		assertEquals(List.of(), MDFObjectUtil.getAvailableChildrenRoleNames(m.i1));
		assertEquals("categories", MDFObjectUtil.getParentChildReference(m.c1, m.shop).getName());
		// With parent and child swapped there is no containing reference, so the result is null
		// and no exception is thrown.
		assertNull(MDFObjectUtil.getParentChildReference(m.shop, m.i1));
		assertEquals(Set.of("items"), names(MDFObjectUtil.getPossibleCompositeReferences(m.i2, m.shop)));

		// get(0) relies on items coming first, as the role-name assertion above shows.
		Reference items = MDFObjectUtil.getAvailableChildrenReferences(shop).get(0);
		AssociationEnd parentEnd = MDFObjectUtil.getOppositeAssociationEnd(items.getReferencedEnd());
		assertEquals("shop", parentEnd.getName());
		assertEquals(AggregationKindEnum.COMPOSITE, parentEnd.getAggregation());
		// The two ends are the container end shop and the association end category.
		assertEquals(2, MDFObjectUtil.getAssociationEnds(m.i1).size());
		// The pair is read from the first argument's side: the role to the target first, then the
		// opposite role.
		assertEquals(new Pair<>("items", "shop"), MDFObjectUtil.getRelationName(m.shop, m.i1));
		assertEquals(new Pair<>("category", "members"), MDFObjectUtil.getRelationName(m.i1, m.c1));
		// i1 and i2 are siblings with no direct association, so the result is null.
		assertNull(MDFObjectUtil.getRelationName(m.i1, m.i2));

		MDFRelationInfo info = MDFObjectUtil.getMDFRelationInfo(m.shop, "items");
		assertTrue(info.isToSourceIsComposite() && info.isToTargetMultiple());
		assertEquals("shop", info.getOppositeRoleName());
		// The role can be given qualified by its class, as Item.category, and that end is the
		// type-of end.
		assertTrue(MDFObjectUtil.getMDFRelationInfo(m.i1, "Item.category").isToTargetIsTypeOf());
		assertTrue(MDFObjectUtil.isRelationExisting(m.shop, "items"));
		// owner is a role name in this metamodel but is not a relation that exists on the shop.
		assertFalse(MDFObjectUtil.isRelationExisting(m.shop, "owner"));

		assertEquals(List.of("shop"), MetaDataUtility.getAvailableParentReferences(m.metaClass(m.i1)).stream().map(Reference::getName).toList());
		assertFalse(MetaDataUtility.supportsFileInFile(m.i1));
		// colorChangedMarker counts as a marker attribute of color, while an ordinary attribute
		// like price does not.
		assertTrue(MDFFeatureInfoUtil.isMarkerAttribute(m.i1, "colorChangedMarker"));
		assertFalse(MDFFeatureInfoUtil.isMarkerAttribute(m.i1, "price"));
	}
}
