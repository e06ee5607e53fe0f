/*
 * Tests the reading side of MDFRichTextUtil: text from content entries, plain-text comparison, an
 * HTML body with pictures, rich texts collected from a tree with or without a filter, detection of
 * contents missing after a database load, attribute and format checks, and writing content to
 * disk. META gives a Doc with Sections, each carrying RichText attributes, and the tree tests
 * build in a fresh MemRepository. content() wraps an office text fragment in a full document with
 * the namespaces the reader needs.
 */
package vi.mdf.nodsl.modeling.util.richtext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFRichText;
import standin.Host;
import standin.HostExtension;
import standin.MemRepository;
import standin.MemRichText;
import standin.MemRichTextCreator;
import standin.MemServices;
import standin.MetaModel;
import standin.MetaModelBuilder;

/** Reading rich texts (content, plain text, HTML body, rich texts of a tree, missing contents, flags). */
@ExtendWith(HostExtension.class)
class RichTextReadTest {
	/**
	 * Doc has one rich-text attribute and Section has two, note and text, which gives the filter
	 * tests an attribute name to select on.
	 */
	private static final MetaModel META = MetaModelBuilder.create("RichTextDoc", "1.0")
			.pkg("rtdoc", "http://example.org/rtdoc")
			.metaClass("Doc", c -> c.attribute("name", "String").attribute("text", "RichText"))
			.metaClass("Section", c -> c.attribute("name", "String").attribute("note", "RichText").attribute("text", "RichText"))
			.composition("Doc", "doc", "Section", "sections")
			.initialRoot("Doc")
			.build();

	@BeforeAll
	static void registerCreator() {
		// Both services are registered in the host context before any test creates or stores a
		// rich text.
		MemServices.registerServices(Host.context());
		MemRichTextCreator.registerService(Host.context());
	}

	@Test
	void readsParagraphsAndTableCells() throws Exception {
		String body = "<text:p>intro</text:p><table:table><table:table-row>"
				+ "<table:table-cell><text:p>a</text:p></table:table-cell><table:table-cell><text:p>b</text:p></table:table-cell>"
				+ "</table:table-row></table:table><text:p>end</text:p>";
		// Paragraphs are separated by "\n" and cells of one row by a tab, which gives intro,
		// a<TAB>b, end. An empty entry map gives "".
		assertEquals("intro\na\tb\nend", MDFRichTextUtil.fromEntries(Map.of("content.xml", content(body))));
		assertEquals("", MDFRichTextUtil.fromEntries(Map.of()));
	}

	@Test
	void comparesPlainTexts() {
		MDFRichText a = MDFRichTextUtil.createMDFRichTextFromString("same");
		// getPlainTextSafely returns null for a null rich text.
		assertEquals("same", MDFRichTextUtil.getPlainTextSafely(a));
		assertNull(MDFRichTextUtil.getPlainTextSafely(null));
		// Only the plain text is compared, so bold formatting does not matter. Two nulls are
		// equal, while one null against a rich text is not.
		assertTrue(MDFRichTextUtil.isEqualPlainText(a, MDFRichTextUtil.createMDFRichTextFromString("<b>same</b>", true)));
		assertTrue(MDFRichTextUtil.isEqualPlainText(null, null));
		assertFalse(MDFRichTextUtil.isEqualPlainText(a, null));
		assertFalse(MDFRichTextUtil.isEqualPlainText(null, a));
		assertFalse(MDFRichTextUtil.isEqualPlainText(a, MDFRichTextUtil.createMDFRichTextFromString("other")));
	}

	@Test
	void givesTheHtmlBodyWithBase64Images() {
		// Four arbitrary bytes serve as the picture entry, whose bytes are only copied or encoded.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
		MemRichText picture = new MemRichText("p1", "f1", false)
				.putContent("content.xml", content("<text:p>logo <draw:frame><draw:image xlink:href=\"Pictures/logo.png\"/></draw:frame></text:p><text:p>end</text:p>"))
				.putContent("Pictures/logo.png", png);
		// By default IMG SRC is the file name taken from the Pictures path, with an empty ALT.
		assertEquals("<P>logo <IMG SRC=\"logo.png\" ALT=\"\"></P><P>end</P>", MDFRichTextUtil.getHTMLBodySafely(picture));
		// With both flags true, the picture is embedded as base64 data and paragraphs are
		// separated by CRLF.
		assertEquals("<P>logo <IMG SRC=\"data:image/png;base64, " + Base64.getEncoder().encodeToString(png) + "\"  ALT=\"\"></P>\r\n<P>end</P>",
				MDFRichTextUtil.getHTMLBodySafely(picture, true, true));
		// without content there is no preview: the plain text; none for no rich text
		assertEquals("", MDFRichTextUtil.getHTMLBodySafely(new MemRichText("p2", "f2", false)));
		// A null rich text also gives the empty string.
		assertEquals("", MDFRichTextUtil.getHTMLBodySafely(null));
	}

	@Test
	void collectsRichTextsOfATreeThroughAFilter() {
		MemRepository pkg = new MemRepository(META);
		MDFObject doc = pkg.create("Doc");
		MDFObject s1 = pkg.create("Section");
		MDFObject s2 = pkg.create("Section");
		MDFObjectUtil.addToReference(doc, "sections", s1);
		MDFObjectUtil.addToReference(doc, "sections", s2);
		MDFRichText docText = MDFRichTextUtil.createMDFRichTextFromString("doc");
		MDFRichText note1 = MDFRichTextUtil.createMDFRichTextFromString("note 1");
		MDFRichText text1 = MDFRichTextUtil.createMDFRichTextFromString("text 1");
		doc.mdfSetValue("text", docText);
		s1.mdfSetValue("note", note1);
		s1.mdfSetValue("text", text1);
		s2.mdfSetValue("note", new MemRichText("empty", "", false)); // no file id, no content: not collected

		// A null filter keeps every rich text that has content, and s2's empty note is still left
		// out.
		assertEquals(Set.of(docText, note1, text1), Set.copyOf(MDFRichTextUtil.collectAllRichTextOfTree(doc, null)));
		// The filter gets the owner, the attribute name and the rich text, and keeps a rich text
		// when it returns true.
		IRichTextFilter notes = (owner, attribute, richText) -> attribute.equals("note");
		Collection<MDFRichText> filtered = MDFRichTextUtil.collectAllRichTextOfTree(doc, notes);
		assertEquals(Set.of(note1), Set.copyOf(filtered));
		// Maps each owner to its kept rich texts by attribute. doc appears with an empty map after
		// its only text is filtered out, while s2 does not appear.
		Map<MDFObject, Map<String, MDFRichText>> byOwner = MDFRichTextUtil.collectAllRichTextOfTreeWithOwner(doc, notes);
		assertEquals(Map.of(doc, Map.of(), s1, Map.of("note", note1)), byOwner);
	}

	@Test
	void findsLoadedRichTextsWithoutContent() {
		MemRepository pkg = new MemRepository(META);
		MDFObject doc = pkg.create("Doc");
		MDFObject s1 = pkg.create("Section");
		MDFObjectUtil.addToReference(doc, "sections", s1);
		// The rich text has a file id but no content and is marked as loaded from the database,
		// which makes it count as missing.
		MemRichText missing = new MemRichText("m", "f-m", false);
		missing.setLoadedFromDatabase(true);
		// This one is also marked as loaded but has content, so it is not reported.
		MemRichText loaded = (MemRichText) MDFRichTextUtil.createMDFRichTextFromString("loaded");
		loaded.setLoadedFromDatabase(true);
		s1.mdfSetValue("note", missing);
		s1.mdfSetValue("text", loaded);
		doc.mdfSetValue("text", new MemRichText("n", "f-n", false)); // not loaded from the database: not missing
		// The result has the same shape as the collect methods, so doc appears with an empty map.
		assertEquals(Map.of(doc, Map.of(), s1, Map.of("note", missing)), MDFRichTextUtil.findArtifactsWithMissingRichTexts(doc));
	}

	@Test
	void tellsRichTextAttributesAndDirectFormats() {
		MDFObject section = new MemRepository(META).create("Section");
		// The answer follows the attribute's type: note is RichText, name is String.
		assertTrue(MDFRichTextUtil.isRichText(section, "note"));
		assertFalse(MDFRichTextUtil.isRichText(section, "name"));
		// An unknown attribute name, with the flag false, gives false.
		assertFalse(MDFRichTextUtil.isRichText(section, "missing", false));
		assertTrue(MDFRichTextUtil.hasDirectFormats(MDFRichTextUtil.createMDFRichTextFromString("<i>x</i>", true)));
		assertFalse(MDFRichTextUtil.hasDirectFormats(null));
	}

	@Test
	void writesTheContentToATemporaryDirectory() throws Exception {
		byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
		MemRichText richText = ((MemRichText) MDFRichTextUtil.createMDFRichTextFromString("saved")).putContent("Pictures/i.png", png);
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		MDFRichTextUtil.writeRichTextContentToTempDirectory(richText);
		// The written directory's name starts with the rich text's UUID. Exactly one such
		// directory is expected, so the cleanup at the end matters for later runs.
		File[] dirs = tmp.listFiles(f -> f.isDirectory() && f.getName().startsWith(richText.getUUID()));
		assertEquals(1, dirs.length);
		File written = new File(dirs[0], "content.xml");
		File picture = new File(dirs[0], "Pictures/i.png");
		assertArrayEquals(richText.getRichTextContent().get("content.xml"), Files.readAllBytes(written.toPath()));
		assertArrayEquals(png, Files.readAllBytes(picture.toPath()));
		// Deletes the files first, then the Pictures directory and then the top directory, since
		// File.delete removes only empty directories.
		for (File file : new File[] { written, picture, picture.getParentFile(), dirs[0] }) {
			file.delete();
		}
	}

	/**
	 * Wraps the fragment in office:document-content with the office, text, table, draw and xlink
	 * namespaces and an office:body/office:text pair, and returns it as UTF-8 bytes.
	 */
	private static byte[] content(String officeText) {
		return ("<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
				+ " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\""
				+ " xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">"
				+ "<office:body><office:text>" + officeText + "</office:text></office:body></office:document-content>")
				.getBytes(StandardCharsets.UTF_8);
	}
}
