package vi.mdf.nodsl.modeling.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.ShopModel.names;

import com.elredor.generalStore.tools.m2m.utility.GMetaModelUtilities;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.List;
import java.util.Set;

import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.HostExtension;
import standin.ShopModel;

/** Metamodel features and type hierarchy. */
@ExtendWith(HostExtension.class)
class MetamodelQueriesTest {
	private final ShopModel m = new ShopModel();

	@Test
	void featuresAndTypeHierarchy() {
		MofClass item = m.metaClass(m.i1);
		// get(0) is taken as the supertype Named, which the next assertions rely on.
		MofClass named = (MofClass) item.getSupertypes().get(0);
		// The generated marker attributes colorDefaultMarker and colorChangedMarker count as
		// attributes, next to the declared ones.
		assertEquals(Set.of("name", "color", "colorDefaultMarker", "colorChangedMarker", "price"), names(MDFObjectUtil.getAllAttributes(m.i1)));
		assertEquals(Set.of("shop", "category"), names(MDFObjectUtil.getAllReferences(item)));
		assertEquals(Set.of("Item", "Named"), names(MDFObjectUtil.getAllTypes(m.i1)));
		assertTrue(MDFObjectUtil.isSubtypeOf(m.i1, "Named"));
		assertTrue(MDFObjectUtil.isSubtypeOf(item, named));
		assertFalse(MDFObjectUtil.isSubtypeOf(named, item));
		assertFalse(MDFObjectUtil.isSubtypeOf(m.i1, m.shop));
		// Passing true includes the type itself, so Named appears among its own subtypes.
		assertEquals(Set.of("Named", "Shop", "Item", "Category"), Set.copyOf(MDFObjectUtil.getAllSubTypes(named, true)));
		assertEquals(Set.of("price"), names(MDFObjectUtil.getMetaClassInformation(m.i1, Attribute.class, "price")));
		// The trailing argument is matched against the attribute's value: "i1" matches and "other"
		// does not.
		assertEquals(1, MDFObjectUtil.getMetaClassInformation(m.i1, Attribute.class, "name", "i1").size());
		assertEquals(0, MDFObjectUtil.getMetaClassInformation(m.i1, Attribute.class, "name", "other").size());

		GMetaModelUtilities utilities = GMetaModelUtilities.getGM2MMetaModelUtilities();
		assertEquals(Set.of("shop", "category"), Set.copyOf(utilities.getRoleNamesForClassifierName("http://example.org/shop", "Item", m.pkg.getBridge())));
		Reference category = utilities.getReferenceForRoleNameAndClassifier("http://example.org/shop", "Item", "category", m.pkg.getBridge());
		assertEquals(m.metaClass(m.c1), category.getType());
		// Order matters: UUID and XMIID come first, the own attributes next, and the inherited
		// name last.
		assertEquals(List.of("UUID", "XMIID", "color", "colorDefaultMarker", "colorChangedMarker", "price", "name"),
				utilities.getAttributeNameListForClassifierName("http://example.org/shop", "Item", m.pkg.getBridge()));
	}
}
