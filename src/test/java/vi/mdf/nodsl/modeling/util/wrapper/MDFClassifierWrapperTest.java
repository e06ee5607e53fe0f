/*
 * Tests finding a repository metaclass through a classifier wrapper that is built either from a
 * metaclass or from a name and a namespace URI. With namespace support on, a name matches only in
 * its own namespace. With support switched off on the shop model's package, the bare name finds
 * the metaclass.
 */
package vi.mdf.nodsl.modeling.util.wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.jmi.model.Classifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.HostExtension;
import standin.Item;
import standin.MemRepository.State;
import standin.ShopModel;

/** Metaclasses of the repository found through a classifier wrapper (name and namespace URI). */
@ExtendWith(HostExtension.class)
class MDFClassifierWrapperTest {
	private final ShopModel model = new ShopModel();

	@Test
	void findsTheMetaclassByNamespaceAndName() {
		// Built from the item's metaclass, the wrapper takes its namespace URI and qualified name
		// from it, and finds the same metaclass and the item's Java class again.
		MDFClassifierWrapper wrapper = new MDFClassifierWrapper((Classifier) model.metaClass(model.i1));
		assertEquals("http://example.org/shop", wrapper.getNsURI());
		assertEquals("shop.Item", wrapper.getQualifiedName(model.pkg));
		assertSame(model.i1.mdfGetClass(), wrapper.getMDFClass(model.pkg));
		assertEquals(Item.class, wrapper.getMDFObjectClass(model.pkg));
	}

	@Test
	void withoutNamespaceSupportOrInAnotherNamespace() {
		// The same name in another namespace finds no class, and with no package there is no
		// qualified name.
		MDFClassifierWrapper other = new MDFClassifierWrapper("Item", "http://example.org/other");
		assertNull(other.getMDFClass(model.pkg));
		assertNull(other.getMDFObjectClass(model.pkg));
		assertNull(other.getQualifiedName(null));

		model.pkg.set(State.NAMESPACE_SUPPORT, false);
		assertEquals("Item", other.getQualifiedName(model.pkg));
		assertSame(model.i1.mdfGetClass(), other.getMDFClass(model.pkg));
		assertEquals(Item.class, other.getMDFObjectClass(model.pkg));
		// An unknown name with a null namespace finds nothing.
		assertNull(new MDFClassifierWrapper("Nothing", null).getMDFClass(model.pkg));
	}
}
