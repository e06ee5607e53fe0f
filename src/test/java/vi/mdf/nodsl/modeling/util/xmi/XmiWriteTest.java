/*
 * Tests the XMI writer by parsing its output with a namespace-aware DOM parser and checking
 * elements and attributes. The checks cover the metamodel header, object ids with a gsid prefix,
 * attribute values with XML special characters, references written as ids, composite roles as
 * wrapping elements, and checkout and branch information. Zip, utility and stream output are
 * checked. Then propagation, selection and a model filter are shown to cut down what is written,
 * and the date and checkout options are tested. The static helpers find elements by local name or
 * by an attribute, and map a model object to its written element through its xmi.id.
 */
package vi.mdf.nodsl.modeling.util.xmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.novosoft.mdf.ext.MDFObject;
import standin.HostExtension;
import standin.XmiModel;

/** Writing a model to XMI (file, zip, stream, propagation, selection, filter, options). */
@ExtendWith(HostExtension.class)
class XmiWriteTest {
	private final XmiModel m = new XmiModel();
	@TempDir
	Path dir;

	@Test
	void writesTheModelAsXmiZipAndStream() throws Exception {
		File plain = dir.resolve("plain.xmi").toFile();
		assertTrue(new MDFXMIWriter().writeModel(plain, m.shop, true, true).isOK());
		Document xmi;
		try (InputStream in = new FileInputStream(plain)) {
			xmi = parse(in);
		}
		// The header names the metamodel and a version.
		Element metamodel = elements(xmi, "XMI.metamodel").get(0);
		assertEquals("XmiShop", metamodel.getAttribute("xmi.name"));
		assertEquals("2.1", metamodel.getAttribute("xmi.version"));
		Element shop = object(xmi, m.shop);
		assertEquals(m.shop.getUUID(), shop.getAttribute("xmi.uuid"));
		// The shop's checkout state is written as a boolean string.
		assertEquals(String.valueOf(((GMDObject) m.shop).isCheckedout()), shop.getAttribute("gmd.checkout"));
		Element i1 = object(xmi, m.i1);
		// The writer escapes the special characters and the parser restores them, so the value
		// reads back unchanged.
		assertEquals("a <b> & \"c\"", i1.getAttribute("name"));
		assertEquals("2.5", i1.getAttribute("price"));
		assertEquals(MDFObjectUtil.convertToString(XmiModel.SINCE), i1.getAttribute("since"));
		assertEquals("DARK", i1.getAttribute("tone"));
		// i1's enum value is written by its literal, but i2's element has no tone attribute at
		// all.
		assertFalse(object(xmi, m.i2).hasAttribute("tone"));
		// A reference is written as the referenced object's XMI id with the gsid prefix, and this
		// includes i1's reference back to the shop.
		assertEquals("gsid:" + m.c1.getXMIID(), i1.getAttribute("category"));
		assertEquals("gsid:" + m.shop.getXMIID(), i1.getAttribute("shop"));
		// A composite child sits inside an element named by class and role, which is nested in the
		// parent's element. Both elements use the metamodel's namespace.
		assertEquals("Shop.items", ((Element) i1.getParentNode()).getLocalName());
		assertEquals(List.of("http://example.org/xshop", "http://example.org/xshop"),
				List.of(i1.getNamespaceURI(), i1.getParentNode().getNamespaceURI()));
		assertEquals(shop, i1.getParentNode().getParentNode());
		// The branch table pairs the branch UUID with its name.
		Element branch = elements(xmi, "Branch2UUID").get(0);
		assertEquals(List.of(m.branch, "release"), List.of(branch.getAttribute("uuid"), branch.getAttribute("branch")));

		File zip = dir.resolve("model.zip").toFile();
		assertTrue(new MDFXMIWriter().writeModel(zip, m.shop).isOK());
		try (ZipFile zipFile = new ZipFile(zip)) {
			assertNotNull(zipFile.getEntry("model.cache"));
			// The zipped XMI has four elements that carry an xmi.id, one for each written object.
			assertEquals(4, elements(parse(zipFile.getInputStream(zipFile.getEntry("model.xmi"))), "xmi.id", null).size());
		}
		File util = dir.resolve("util.zip").toFile();
		// The writer utility also produces a zip with a model.xmi entry.
		assertTrue(MDFXMIWriterUtil.writeFile(util, m.shop).isOK());
		try (ZipFile zipFile = new ZipFile(util)) {
			assertNotNull(zipFile.getEntry("model.xmi"));
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		assertTrue(new MDFXMIWriter().writeModel(stream, m.shop, true, false, new NullProgressMonitor()).isOK());
		assertEquals("a <b> & \"c\"", object(parse(new ByteArrayInputStream(stream.toByteArray())), m.i1).getAttribute("name"));
	}

	@Test
	void propagationSelectionAndFilterLimitWhatIsWritten() throws Exception {
		File zip = dir.resolve("propagated.zip").toFile();
		// Propagating only i1 writes a zip with no cache that holds just the shop and i1, and i1's
		// category reference is dropped.
		assertTrue(new MDFXMIWriter().writeModelWithPropagation(zip, Set.of(m.i1), Set.of()).isOK());
		try (ZipFile zipFile = new ZipFile(zip)) {
			assertNull(zipFile.getEntry("model.cache"));
			Document xmi = parse(zipFile.getInputStream(zipFile.getEntry("model.xmi")));
			assertEquals(List.of(m.shop.getXMIID(), m.i1.getXMIID()), ids(xmi));
			assertFalse(object(xmi, m.i1).hasAttribute("category"));
		}

		MDFXMIWriter writer = new MDFXMIWriter();
		// Selection and filter combine. c1 is selected, but its metaclass is filtered; i1 is not
		// selected; and the name attribute is filtered from every object.
		writer.setSelectedElements(List.of(m.shop, m.i2, m.c1));
		writer.setFilter(new IXMIMDFModelFilter() {
			@Override
			public boolean isMetaClassFiltered(MDFObject object) {
				return object.mdfGetQualifiedType().endsWith("Category");
			}

			@Override
			public boolean isMetaAttributeFiltered(String attribute, MDFObject object) {
				return attribute.equals("name");
			}

			@Override
			public boolean isMetaReferenceFiltered(String reference, MDFObject object) {
				return false;
			}
		});
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		assertTrue(writer.writeModel(stream, m.shop, true, false, new NullProgressMonitor()).isOK());
		Document xmi = parse(new ByteArrayInputStream(stream.toByteArray()));
		assertEquals(List.of(m.shop.getXMIID(), m.i2.getXMIID()), ids(xmi));
		assertFalse(object(xmi, m.shop).hasAttribute("name"));

		// null selects everything again
		writer.setSelectedElements(null);
		writer.setFilter(null);
		stream = new ByteArrayOutputStream();
		assertTrue(writer.writeModel(stream, m.shop, true, false, new NullProgressMonitor()).isOK());
		assertTrue(ids(parse(new ByteArrayInputStream(stream.toByteArray()))).containsAll(List.of(m.c1.getXMIID(), m.i1.getXMIID())));
	}

	@Test
	void dateAndCheckoutOptions() throws Exception {
		MDFXMIWriter writer = new MDFXMIWriter();
		// Dates are written as ISO 8601 strings, and without checkout information the shop has
		// neither a checkout nor a latest attribute.
		writer.setConvertDateToISO8601String(true);
		writer.setWriteCheckoutInformation(false);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		assertTrue(writer.writeModel(stream, m.shop, true, false, new NullProgressMonitor()).isOK());
		Document xmi = parse(new ByteArrayInputStream(stream.toByteArray()));
		assertEquals(MDFObjectUtil.convertToISO8601String(XmiModel.SINCE), object(xmi, m.i1).getAttribute("since"));
		assertFalse(object(xmi, m.shop).hasAttribute("gmd.checkout") || object(xmi, m.shop).hasAttribute("gmd.latest"));
	}

	static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because without it getLocalName and getNamespaceURI return
		// null for parsed elements.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(in);
	}

	private static List<Element> elements(Document xmi, String localName) {
		return elements(xmi, null, localName);
	}

	/** The elements with this local name, or (localName null) those having this attribute. */
	private static List<Element> elements(Document xmi, String attribute, String localName) {
		List<Element> result = new ArrayList<>();
		// The wildcard returns every element in document order, so the results keep the order in
		// which they were written.
		NodeList all = xmi.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element element = (Element) all.item(i);
			// When a local name is given it decides alone; the attribute is tested only when the
			// local name is null.
			if (localName != null ? localName.equals(element.getLocalName()) : element.hasAttribute(attribute)) {
				result.add(element);
			}
		}
		return result;
	}

	private static List<String> ids(Document xmi) {
		// Each id is assumed to start with the gsid prefix, which is cut off. Document order puts
		// a parent before its nested children.
		return elements(xmi, "xmi.id", null).stream().map(e -> e.getAttribute("xmi.id").substring("gsid:".length())).toList();
	}

	private static Element object(Document xmi, MDFObject object) {
		for (Element element : elements(xmi, "xmi.id", null)) {
			if (element.getAttribute("xmi.id").equals("gsid:" + object.getXMIID())) {
				// Also checks that the element's local name ends the object's qualified type.
				assertTrue(object.mdfGetQualifiedType().endsWith(element.getLocalName()));
				return element;
			}
		}
		// Fails the test when no element carries the object's id.
		throw new AssertionError(object + " not written");
	}
}
