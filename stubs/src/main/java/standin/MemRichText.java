// Stand-in repository: a rich text value (ru.novosoft.mdf.impl.MDFRichText) of an in-memory repository, made by MemRichTextCreator.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import aquintos.utilities.Pair;

import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.MDFRichText;

/**
 * A rich text: its UUID, file id and direct-formats flag (its string form, see {@link #toString()}) and its local ODF
 * entries by name ("content.xml", "Pictures/x.png", ...; none when the content is not loaded). The plain text and the
 * HTML preview ("document.html" with one {@code <P>} per paragraph, {@code <IMG SRC="x.png">} for a picture
 * "Pictures/x.png", the picture itself as entry "x.png"; formats are not rendered) are computed from "content.xml",
 * unless preview entries were put ({@link #putHTMLPreview}, e.g. as loaded from a database).
 */
public final class MemRichText implements MDFRichText {
	/** The first part of the string form "RT|uuid|fileId|hasDirectFormats". */
	public static final String EXPRESSION_PREFIX = "RT";

	private final String _uuid;
	private String _fileId;
	private final boolean _hasDirectFormats;
	private final Map<String, byte[]> _content = new LinkedHashMap<>();
	private Map<String, byte[]> _htmlPreview;
	private boolean _loadedFromDatabase;
	private MDFOutermostPackage _outermostPackage;

	public MemRichText(String uuid, String fileId, boolean hasDirectFormats) {
		_uuid = Objects.requireNonNull(uuid, "uuid");
		_fileId = fileId;
		_hasDirectFormats = hasDirectFormats;
	}

	/** The rich text of a string form "RT|uuid|fileId|hasDirectFormats" (see {@link #toString()}), without content. */
	public static MemRichText fromExpression(String expression) {
		String[] parts = expression == null ? new String[0] : expression.split("\\|", -1);
		if (parts.length != 4 || !EXPRESSION_PREFIX.equals(parts[0]) || parts[1].isEmpty()) {
			throw new IllegalArgumentException("'" + expression + "' is no rich text expression (RT|uuid|fileId|directFormats)");
		}
		return new MemRichText(parts[1], parts[2], Boolean.parseBoolean(parts[3]));
	}

	/** Puts a local ODF entry (bytes as given; null removes it). */
	public MemRichText putContent(String name, byte[] bytes) {
		if (bytes == null) {
			_content.remove(name);
		} else {
			_content.put(name, bytes);
		}
		return this;
	}

	/** Puts an HTML preview entry; from then on the preview is the entries put, not computed. */
	public MemRichText putHTMLPreview(String name, byte[] bytes) {
		if (_htmlPreview == null) {
			_htmlPreview = new LinkedHashMap<>();
		}
		_htmlPreview.put(name, bytes);
		return this;
	}

	public void setFileId(String fileId) {
		_fileId = fileId;
	}

	public void setLoadedFromDatabase(boolean loadedFromDatabase) {
		_loadedFromDatabase = loadedFromDatabase;
	}

	@Override
	public String getUUID() {
		return _uuid;
	}

	@Override
	public String getFileId() {
		return _fileId;
	}

	@Override
	public boolean hasDirectFormats() {
		return _hasDirectFormats;
	}

	@Override
	public boolean isLoadedFromDatabase() {
		return _loadedFromDatabase;
	}

	/** The text of the paragraphs of "content.xml", one line each ("" without content). */
	@Override
	public String getPlainText() {
		Element text = officeText();
		if (text == null) {
			return "";
		}
		StringBuilder plain = new StringBuilder();
		for (Element paragraph : paragraphs(text, new ArrayList<>())) {
			if (plain.length() > 0) {
				plain.append('\n');
			}
			inline(paragraph, plain, null, null);
		}
		return plain.toString();
	}

	@Override
	public Map<String, byte[]> getRichTextContent() {
		return Collections.unmodifiableMap(_content);
	}

	/** The local entries (flag false) and the HTML preview entries (flag true); loadMissingContent: nothing is loaded here. */
	@Override
	public Map<String, Pair<byte[], Boolean>> getAllRichTextContent(boolean loadMissingContent) {
		Map<String, Pair<byte[], Boolean>> all = new LinkedHashMap<>();
		_content.forEach((name, bytes) -> all.put(name, new Pair<>(bytes, false)));
		Map<String, byte[]> preview = getHTMLPreviewContent();
		if (preview != null) {
			preview.forEach((name, bytes) -> all.put(name, new Pair<>(bytes, true)));
		}
		return all;
	}

	/** The preview entries put, else the preview computed from "content.xml" (null without it). */
	@Override
	public Map<String, byte[]> getHTMLPreviewContent() {
		if (_htmlPreview != null) {
			return Collections.unmodifiableMap(_htmlPreview);
		}
		Element text = officeText();
		if (text == null) {
			return null;
		}
		Map<String, byte[]> preview = new LinkedHashMap<>();
		StringBuilder html = new StringBuilder("<HTML><HEAD></HEAD><BODY>");
		for (Element paragraph : paragraphs(text, new ArrayList<>())) {
			html.append("<P>");
			inline(paragraph, html, new StringBuilder(), preview);
			html.append("</P>");
		}
		html.append("</BODY></HTML>");
		Map<String, byte[]> result = new LinkedHashMap<>();
		result.put("document.html", html.toString().getBytes(StandardCharsets.UTF_8));
		result.putAll(preview);
		return result;
	}

	@Override
	public MDFOutermostPackage getOutermostPackage() {
		return _outermostPackage;
	}

	@Override
	public void setOutermostPackage(MDFOutermostPackage outermostPackage) {
		_outermostPackage = outermostPackage;
	}

	/** The string form "RT|uuid|fileId|hasDirectFormats", as written to XMI and read by the creator. */
	@Override
	public String toString() {
		return EXPRESSION_PREFIX + "|" + _uuid + "|" + (_fileId == null ? "" : _fileId) + "|" + _hasDirectFormats;
	}

	/** Equal: the same string form and the same local entries. */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MemRichText)) {
			return false;
		}
		MemRichText other = (MemRichText) obj;
		if (!toString().equals(other.toString()) || !_content.keySet().equals(other._content.keySet())) {
			return false;
		}
		return _content.entrySet().stream().allMatch(e -> Arrays.equals(e.getValue(), other._content.get(e.getKey())));
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	// reading content.xml

	private Element officeText() {
		byte[] bytes = _content.get("content.xml");
		if (bytes == null) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
			Node text = document.getElementsByTagName("office:text").item(0);
			return text instanceof Element ? (Element) text : null;
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new IllegalStateException("content.xml of rich text " + _uuid + " is no XML", e);
		}
	}

	/** The paragraphs and headings below the node, in document order (table cells included). */
	private static List<Element> paragraphs(Node node, List<Element> result) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				String name = child.getNodeName();
				if (name.equals("text:p") || name.equals("text:h")) {
					result.add((Element) child);
				} else {
					paragraphs(child, result);
				}
			}
		}
		return result;
	}

	/**
	 * Appends the inline content: text, text:s (text:c spaces), text:tab, text:line-break, spans and links. html: null
	 * for plain text, else the HTML is written (escaped, links as A, pictures as IMG with their bytes put to pictures).
	 */
	private void inline(Node node, StringBuilder out, StringBuilder html, Map<String, byte[]> pictures) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE) {
				out.append(html == null ? child.getNodeValue() : escape(child.getNodeValue()));
			} else if (child instanceof Element) {
				Element element = (Element) child;
				switch (element.getNodeName()) {
				case "text:s":
					String count = element.getAttribute("text:c");
					out.append((html == null ? " " : "&nbsp;").repeat(count.isEmpty() ? 1 : Integer.parseInt(count)));
					break;
				case "text:tab":
					out.append('\t');
					break;
				case "text:line-break":
					out.append(html == null ? "\n" : "<BR>");
					break;
				case "text:a":
					if (html != null) {
						out.append("<A HREF=\"").append(escape(element.getAttribute("xlink:href"))).append("\">");
						inline(element, out, html, pictures);
						out.append("</A>");
					} else {
						inline(element, out, null, null);
					}
					break;
				case "draw:image":
					if (html != null) {
						String href = element.getAttribute("xlink:href");
						String fileName = href.substring(href.lastIndexOf('/') + 1);
						byte[] bytes = _content.get(href);
						if (bytes != null) {
							pictures.put(fileName, bytes);
						}
						out.append("<IMG SRC=\"").append(escape(fileName)).append("\" ALT=\"\">");
					}
					break;
				default:
					inline(element, out, html, pictures);
					break;
				}
			}
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
