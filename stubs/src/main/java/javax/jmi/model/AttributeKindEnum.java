// Stand-in for the platform API type javax.jmi.model.AttributeKindEnum, written from its callers in this plug-in.
package javax.jmi.model;

public enum AttributeKindEnum implements AttributeKind {
	ELEMENT_ATTRIBUTE,
	UUID_ATTRIBUTE,
	XMIID_ATTRIBUTE,
	VERSION_ATTRIBUTE,
	NON_FINALIZABLE_VERSION_ATTRIBUTE,
	CONFIGURATION_ATTRIBUTE,
	NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE
}
