/*
 * Checks enumeration lookup, MOF tags, name handling and marker attribute naming against the
 * ShopModel fixture. Enumeration literals come back in the order the metamodel declares them.
 * Qualified names take the package prefix shop, resolved through the repository. The marker
 * helpers only build and take apart attribute names from a root attribute and a fixed suffix.
 */
package vi.mdf.nodsl.modeling.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.EnumSet;
import java.util.List;

import javax.jmi.model.Classifier;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.MofClass;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.ext.MDFTag;
import standin.HostExtension;
import standin.Item;
import standin.ShopModel;

/** Enumerations, tags, names and markers. */
@ExtendWith(HostExtension.class)
class EnumTagNameTest {
	private final ShopModel m = new ShopModel();

	@Test
	void enumerationsTagsNamesAndMarkers() {
		MofClass item = m.metaClass(m.i1);
		MofClass shop = m.metaClass(m.shop);
		assertEquals(List.of("RED", "GREEN", "BLUE"), MDFObjectUtil.getPossibleEnumerationValues(m.i1, "Color"));
		// The extra argument is put in front of the literals as an empty-choice entry, so the list
		// grows from three to four.
		assertEquals(List.of("-", "RED", "GREEN", "BLUE"), MDFObjectUtil.getPossibleEnumerationValues(m.i1, "Color", "-"));
		// An enumeration name the metamodel lacks gives null, not an empty list.
		assertNull(MDFObjectUtil.getPossibleEnumerationValues(m.i1, "Size"));
		// Reading the literals from the attribute's type gives the same three values as the
		// name-based lookup.
		EnumerationType color = (EnumerationType) MDFObjectUtil.getAttributeByName(item, "color").getType();
		assertEquals(List.of("RED", "GREEN", "BLUE"), List.of(MDFObjectUtil.getEnumValues(color)));

		assertTrue(MDFObjectUtil.hasTag(shop.getTag(), MDFTag.COMPLEX_TYPE));
		assertFalse(MDFObjectUtil.hasTag(item.getTag(), MDFTag.COMPLEX_TYPE));
		// The category end carries exactly one tag, TYPE_OF, and no others.
		assertEquals(EnumSet.of(MDFTag.TYPE_OF), MDFObjectUtil.getMDFTags(MDFObjectUtil.getReferenceByName(item, "category").getReferencedEnd()));
		assertTrue(MDFObjectUtil.isComplexType(shop));
		assertFalse(MDFObjectUtil.isComplexType(item));

		// Only the segment after the last dot is kept.
		assertEquals("C", MDFObjectUtil.shortenName("a.b.C"));
		assertEquals("http://example.org/shop", MDFObjectUtil.getNsURI(m.i1));
		assertEquals("http://example.org/shop", MDFObjectUtil.getNsURI(Item.class, m.pkg));
		assertEquals("shop.Item", MDFObjectUtil.getQualifiedName((Classifier) item, m.pkg));
		// The given package path x.y is dropped and replaced by the prefix registered for the
		// namespace, giving shop.Item.
		assertEquals("shop.Item", MDFObjectUtil.getCorrectClassTypeName(m.pkg, "x.y.Item", "http://example.org/shop"));
		// With a null namespace the name is resolved from the interface class name alone.
		assertEquals("shop.Category", MDFObjectUtil.getCorrectClassTypeName(m.pkg, m.c1.mdfGetInterfaceClass().getName(), null));

		// The default marker name is the root attribute plus DefaultMarker, and the reverse call
		// strips that suffix again.
		assertEquals("colorDefaultMarker", MarkerUtil.getDefaultMarkerAttributeName("color"));
		assertEquals("color", MarkerUtil.getRootAttributeNameForDefaultMarker("colorDefaultMarker"));
		assertTrue(MarkerUtil.isChangeMarker(MarkerUtil.getChangeMarkerAttributeName("color")));
		assertFalse(MarkerUtil.isChangeMarker("color"));
	}
}
