// Stand-in for the repository's XMI writer that IMDFModelBridge.getXMIWriter() returns (its type is never named by the callers).
package aquintos.mdf.xmisynchronize;

import java.util.Map;

import org.xml.sax.SAXException;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.impl.MDFRichText;

public interface IXMIWriter {

	/** The rich text attributes of the element by attribute name; empty ones only if includeEmpty. */
	Map<String, MDFRichText> getMDFRichTextAttributes(MDFObject element, boolean includeEmpty) throws SAXException;
}
