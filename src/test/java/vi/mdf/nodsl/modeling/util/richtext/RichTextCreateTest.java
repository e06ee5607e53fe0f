/*
 * Tests the methods of MDFRichTextUtil that create rich texts from plain strings or simple HTML
 * and that append strings, links and other rich texts. A creator service registered once before
 * all tests lets the utility build the rich texts. content() decodes the content.xml entry as
 * UTF-8 so that the tests can check the generated office markup.
 */
package vi.mdf.nodsl.modeling.util.richtext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ru.novosoft.mdf.impl.MDFRichText;
import standin.Host;
import standin.HostExtension;
import standin.MemRichTextCreator;

/** Creating rich texts from strings and simple HTML and appending strings, links and rich texts to them. */
@ExtendWith(HostExtension.class)
class RichTextCreateTest {

	/**
	 * Static as BeforeAll requires under the default per-method lifecycle. The registration goes
	 * into the host context shared by all tests.
	 */
	@BeforeAll
	static void registerCreator() {
		MemRichTextCreator.registerService(Host.context());
	}

	@Test
	void createsParagraphsFromAString() throws Exception {
		// The newline splits the string into two paragraphs, and both the plain text and
		// getContentAsString join them back with "\n".
		MDFRichText richText = MDFRichTextUtil.createMDFRichTextFromString("first\nsecond");
		assertEquals("first\nsecond", richText.getPlainText());
		assertEquals("first\nsecond", MDFRichTextUtil.getContentAsString(richText));
		assertFalse(richText.hasDirectFormats());
	}

	@Test
	void keepsRunsOfSpaces() throws Exception {
		MDFRichText richText = MDFRichTextUtil.createMDFRichTextFromString("a   b");
		// The three spaces are stored as one text:s element with count 3, so the run survives, and
		// getContentAsString expands it again.
		assertTrue(content(richText).contains("<text:s text:c=\"3\"/>"));
		assertEquals("a   b", MDFRichTextUtil.getContentAsString(richText));
	}

	@Test
	void turnsSimpleHtmlIntoStyledParagraphs() throws Exception {
		// The flag true turns on HTML parsing. Each tag maps to one office text property checked
		// below, and the color red becomes #ff0000.
		MDFRichText richText = MDFRichTextUtil.createMDFRichTextFromString(
				"<b>bold</b> <i>italic</i>\n<u>under</u> <del>gone</del> <font color=\"red\">red</font>", true);
		assertTrue(richText.hasDirectFormats());
		assertEquals("bold italic\nunder gone red", richText.getPlainText());
		String content = content(richText);
		for (String property : new String[] { "fo:font-weight=\"bold\"", "fo:font-style=\"italic\"",
				"style:text-underline-style=\"solid\"", "style:text-line-through-style=\"solid\"", "fo:color=\"#ff0000\"" }) {
			assertTrue(content.contains(property), property);
		}
		// not well-formed markup stays text; uuid and file id are taken as given
		MDFRichText unclosed = MDFRichTextUtil.createMDFRichTextWithStatusFormString("<b>open", "u1", "f1", true).getResult();
		assertEquals("<b>open", unclosed.getPlainText());
		assertEquals("u1", unclosed.getUUID());
		assertEquals("f1", unclosed.getFileId());
	}

	@Test
	void appendsStringsLinksAndRichTexts() throws Exception {
		// With null as the rich text to append to, a new rich text holding "one" is created.
		MDFRichText richText = MDFRichTextUtil.appendStringToRichText(null, "one");
		assertEquals("one", richText.getPlainText());
		// The appended text starts a new paragraph, and its own "\n" splits it into two more.
		richText = MDFRichTextUtil.appendStringWithCarriageReturnToRichText(richText, "two\nthree");
		richText = MDFRichTextUtil.appendLinkToRichText(richText, "http://example.org");
		// The plain text shows only the label x, while the href keeps the target.
		richText = MDFRichTextUtil.appendCustomLinkToRichText(richText, "http://example.org/x", "x");
		assertEquals("one\ntwo\nthree\nhttp://example.org\nx", richText.getPlainText());
		assertTrue(content(richText).contains("xlink:href=\"http://example.org/x\""));

		MDFRichText bold = MDFRichTextUtil.createMDFRichTextFromString("<b>bold</b> end", true);
		// The appended rich text keeps its direct formats and follows "plain" as a new paragraph.
		MDFRichText both = MDFRichTextUtil.appendRichTextToRichText(MDFRichTextUtil.createMDFRichTextFromString("plain"), bold);
		assertTrue(both.hasDirectFormats());
		assertEquals("plain\nbold end", MDFRichTextUtil.getContentAsString(both));
	}

	/**
	 * Reads the content.xml entry of the rich text's content map as UTF-8 text.
	 */
	private static String content(MDFRichText richText) {
		return new String(richText.getRichTextContent().get("content.xml"), StandardCharsets.UTF_8);
	}
}
