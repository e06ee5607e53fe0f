// Stand-in for the platform API type aquintos.mdf.filesupport.richtext.StorableRichText, written from its callers in this plug-in.
package aquintos.mdf.filesupport.richtext;

import ru.novosoft.mdf.impl.MDFRichText;

/** A rich text attribute value to store, with the attribute name and the UUID of its owner. */
public class StorableRichText {

	private final MDFRichText _richText;
	private final String _attributeName;
	private final String _ownerUUID;

	public StorableRichText(MDFRichText richText, String attributeName, String ownerUUID) {
		_richText = richText;
		_attributeName = attributeName;
		_ownerUUID = ownerUUID;
	}

	public MDFRichText getRichText() {
		return _richText;
	}

	public String getRichTextUUID() {
		return _richText.getUUID();
	}

	public String getAttributeName() {
		return _attributeName;
	}

	public String getOwnerUUID() {
		return _ownerUUID;
	}
}
