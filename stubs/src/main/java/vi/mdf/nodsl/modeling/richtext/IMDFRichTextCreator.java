// Stand-in for the platform API type vi.mdf.nodsl.modeling.richtext.IMDFRichTextCreator, written from its callers in this plug-in.
package vi.mdf.nodsl.modeling.richtext;

import org.w3c.dom.Document;

import ru.novosoft.mdf.impl.MDFRichText;

public interface IMDFRichTextCreator {

	MDFRichText createMDFRichText(Document content, boolean hasDirectFormats);

	MDFRichText createMDFRichText(Document content, String uuid, String fileId, boolean hasDirectFormats);

	MDFRichText convertExpressionToRichText(String expression);

	MDFRichText convertExpressionToRichText(String expression, boolean simple);
}
