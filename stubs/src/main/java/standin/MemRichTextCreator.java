// Stand-in repository: the rich-text creator service (vi.mdf.nodsl.modeling.richtext.IMDFRichTextCreator) making MemRichText values.
package standin;

import java.io.ByteArrayOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;

import aquintos.mdf.filesupport.IMDFFileManager;
import aquintos.uuid.UUIDFactory;

import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.MDFRichText;

import vi.mdf.nodsl.modeling.richtext.IMDFRichTextCreator;

/**
 * Makes {@link MemRichText} values: from an ODF content DOM (serialized as entry "content.xml"; a new rich text gets
 * a new UUID and the non-committed file id "_"), or from the string form "RT|uuid|fileId|directFormats" (no local
 * content). Values get the outermost package of the creator (none for the shared {@link #SERVICE}, and none from a
 * simple conversion).
 */
public final class MemRichTextCreator implements IMDFRichTextCreator {
	/** The creator registered in a framework by {@link #registerService(BundleContext)}. */
	public static final MemRichTextCreator SERVICE = new MemRichTextCreator(null);

	private final MDFOutermostPackage _outermostPackage;

	/** outermostPackage: the package the values belong to (null: none). */
	public MemRichTextCreator(MDFOutermostPackage outermostPackage) {
		_outermostPackage = outermostPackage;
	}

	/** Registers {@link #SERVICE} as IMDFRichTextCreator in the framework of the context, once per framework. */
	public static synchronized void registerService(BundleContext context) {
		if (context.getServiceReference(IMDFRichTextCreator.class) == null) {
			context.registerService(IMDFRichTextCreator.class, SERVICE, null);
		}
	}

	/** A creator for the repository, set on it as its rich-text creator. */
	public static MemRichTextCreator setOn(MemRepository repository) {
		MemRichTextCreator creator = new MemRichTextCreator(repository);
		repository.setMDFRichTextCreator(creator);
		return creator;
	}

	@Override
	public MDFRichText createMDFRichText(Document content, boolean hasDirectFormats) {
		return createMDFRichText(content, UUIDFactory.createUUID(), IMDFFileManager.NON_COMMITED_FILEID_PREFIX, hasDirectFormats);
	}

	@Override
	public MDFRichText createMDFRichText(Document content, String uuid, String fileId, boolean hasDirectFormats) {
		MemRichText richText = new MemRichText(uuid, fileId, hasDirectFormats);
		richText.putContent("content.xml", serialize(content));
		richText.setOutermostPackage(_outermostPackage);
		return richText;
	}

	@Override
	public MDFRichText convertExpressionToRichText(String expression) {
		return convertExpressionToRichText(expression, false);
	}

	@Override
	public MDFRichText convertExpressionToRichText(String expression, boolean simple) {
		MemRichText richText = MemRichText.fromExpression(expression);
		if (!simple) {
			richText.setOutermostPackage(_outermostPackage);
		}
		return richText;
	}

	/** The UTF-8 bytes of the document. */
	public static byte[] serialize(Document document) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(document), new StreamResult(out));
			return out.toByteArray();
		} catch (TransformerException e) {
			throw new IllegalStateException("the rich text content could not be written", e);
		}
	}
}
