/*
 * Tests three renderings of model objects: the detailed object printer, the information builder
 * that adds lines from registered factories, and the tree printer for an outermost package. The
 * builder is built first and printed later, with the prefix and separator changeable in between.
 */
package vi.mdf.nodsl.modeling.util.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aquintos.log.artifactprinting.IInformationBuilder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.ServiceRegistration;

import ru.novosoft.mdf.ext.MDFObject;
import standin.Host;
import standin.HostExtension;
import standin.ShopModel;

/** Object information: printer, information builder with additional builders, outermost package printer. */
@ExtendWith(HostExtension.class)
class ObjectInformationTest {
	/**
	 * Expected text uses the platform line separator, as the printers do.
	 */
	private static final String NL = System.lineSeparator();
	private final ShopModel m = new ShopModel();

	@Test
	void objectIsPrintedWithAttributesAndRelations() {
		String text = MDFObjectPrinter.toString(m.i1);
		assertTrue(text.contains("  UUID: " + m.i1.getUUID() + NL), text);
		assertTrue(text.contains("---attributes---" + NL), text);
		assertTrue(text.contains("  name -> i1" + NL), text);
		assertTrue(text.contains("  relation name: category" + NL + "    "), text);
		assertTrue(text.contains("; XMIID: " + m.c1.getXMIID() + NL), text);
	}

	@Test
	void informationBuilderPrintsTheObjectAndTheAdditionalInformation() {
		// Contributes a price line only for i1; for any other object the factory returns null, so
		// nothing is added.
		IAdditionalInformationBuilderFactory factory = object -> object == m.i1 ? () -> "price: " + object.mdfGetValue("price") : null;
		// Registered as a service and unregistered in finally, so other tests do not see it.
		ServiceRegistration<?> registration = Host.register(IAdditionalInformationBuilderFactory.class, factory);
		try {
			m.i1.mdfSetValue("price", 2.5);
			MDFObjectInformationBuilder builder = MDFObjectInformationBuilder.build(m.i1);
			// Renamed after build, yet print shows "renamed": values are read when printing, not
			// when building.
			m.i1.mdfSetValue("name", "renamed");
			assertEquals("--- Type: " + m.i1.mdfGetQualifiedType() + NL + "--- UUID: " + m.i1.getUUID() + NL + "--- XMIID: "
					+ m.i1.getXMIID() + NL + "--- Name: renamed" + NL + "--- price: 2.5" + NL, builder.print());

			MDFObjectInformationBuilder other = MDFObjectInformationBuilder.build(m.c1);
			// Default prefix "--- " and line separator are replaced; the separator also follows
			// the last entry.
			other.setPrefix("");
			other.setSeparator("|");
			assertEquals("Type: " + m.c1.mdfGetQualifiedType() + "|UUID: " + m.c1.getUUID() + "|XMIID: " + m.c1.getXMIID() + "|Name: c1|",
					other.print());
		} finally {
			registration.unregister();
		}
	}

	@Test
	void outermostPackageIsPrintedAsTree() {
		String tree = MDFOutermostPackagePrinter.printSubtree(m.shop);
		String[] lines = tree.split(NL);
		// Root line "+-- ", children indented with "    |-- ", and the last child with "    +-- ":
		// five lines for shop and its four children.
		assertEquals(5, lines.length, tree);
		assertEquals("+-- " + MDFOutermostPackagePrinter.getName(m.shop), lines[0]);
		assertTrue(lines[1].startsWith("    |-- "), tree);
		assertEquals("    +-- " + MDFOutermostPackagePrinter.getName(m.c1), lines[4]);
		// Starting from an element prints the same tree as starting from its outermost package.
		assertEquals(tree, MDFOutermostPackagePrinter.printMDFOutermostPackage((MDFObject) m.i1));
	}
}
