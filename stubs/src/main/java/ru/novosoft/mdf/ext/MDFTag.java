// Stand-in for the platform API type ru.novosoft.mdf.ext.MDFTag, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

public enum MDFTag {
	TYPE_OF("isTypeOf"),
	REQUIRES_CHECKIN("requiresCheckin"),
	COMPLEX_TYPE("complexType"),
	CHILDREN_ALWAYS_MOVEABLE("children_always_moveable");

	private final String _tagName;

	MDFTag(String tagName) {
		_tagName = tagName;
	}

	/** The tag id of this tag in the metamodel. */
	public String getTagName() {
		return _tagName;
	}
}
