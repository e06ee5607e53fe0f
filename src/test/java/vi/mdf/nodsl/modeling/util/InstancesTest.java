/*
 * Checks the instance lookups of MDFObjectUtil and AllInstancesProvider, and the UUID conversions
 * of ConverterUtil. It uses the ShopModel fixture with three items, one category and the shop.
 * Type queries go through generated class proxies found by class object or by meta class. The UUID
 * helpers map objects to UUIDs and back in list order.
 */
package vi.mdf.nodsl.modeling.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.ShopModel.names;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.List;
import java.util.Set;

import javax.jmi.model.Classifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.Item;
import standin.ItemClass;
import standin.ShopModel;

/** Instances by type and UUID lists. */
@ExtendWith(HostExtension.class)
class InstancesTest {
	private final ShopModel m = new ShopModel();

	@SuppressWarnings("unchecked")
	@Test
	void instancesByTypeAndUuids() {
		assertEquals(Set.of("i1", "i2", "i3"), names(MDFObjectUtil.getAllOfType(m.pkg, ItemClass.class)));
		// All three lookups find the same three items, since all of them are loaded in memory.
		assertEquals(3, MDFObjectUtil.getAllOfTypeSafe(m.pkg, ItemClass.class).size());
		assertEquals(3, MDFObjectUtil.getAllLoadedOfType(m.pkg, ItemClass.class).size());
		// The first supertype of Item is Named, and the repository maps its meta class to a class
		// proxy.
		Class<? extends MDFClass<MDFObject>> named = (Class<? extends MDFClass<MDFObject>>) m.pkg
				.getClassClass((javax.jmi.model.MofClass) m.metaClass(m.i1).getSupertypes().get(0));
		// Named covers shop, i1, i2, i3 and c1, which gives five.
		assertEquals(5, MDFObjectUtil.getAllOfType(m.pkg, named).size());
		assertEquals("Item", MDFObjectUtil.getMDFClass(m.pkg, (Classifier) m.metaClass(m.i2)).mdfGetMofName());
		assertTrue(MDFObjectUtil.getMDFClass(m.pkg, Item.class) instanceof ItemClass);

		Class<? extends MDFClass<? extends MDFObject>> shop = (Class<? extends MDFClass<? extends MDFObject>>) m.pkg
				.getClassClass(m.metaClass(m.shop));
		// The provider starts from the Shop class proxy and collects instances of the Item class,
		// which are i1 to i3.
		assertEquals(Set.of("i1", "i2", "i3"), names(new AllInstancesProvider(m.pkg, shop, ItemClass.class).getAllInstances()));

		List<String> uuids = ConverterUtil.getUUIDsForMDFObjects(List.of(m.i1, m.c1));
		assertEquals(List.of(m.i1.getUUID(), m.c1.getUUID()), uuids);
		// Lookup keeps the order of the given UUIDs.
		assertEquals(List.of(m.i1, m.c1), ConverterUtil.getMDFObjectsForUUIDs(m.pkg, uuids));
		// A single unknown UUID makes the whole result null, not an empty list.
		assertNull(ConverterUtil.getMDFObjectsForUUIDs(m.pkg, List.of("unknown")));
	}
}
