// Stand-in for the platform API type ru.novosoft.mdf.impl.MDFReferenceIteratorKind, written from its callers in this plug-in.
package ru.novosoft.mdf.impl;

import java.util.EnumSet;

public enum MDFReferenceIteratorKind {
	ALL,
	ALL_ASSOCIATIONS,
	COMPOSITE_PARENT,
	COMPOSITE_CHILDREN,
	TYPE_OF,
	INSTANCE_OF;

	public static final EnumSet<MDFReferenceIteratorKind> INSTANCEOF_ENUM_SET = EnumSet.of(INSTANCE_OF);

	/** The references that decide whether an object is in scope or in the scope boundary. */
	public static final EnumSet<MDFReferenceIteratorKind> SCOPE_REFERENCES_ENUM_SET = EnumSet.of(ALL_ASSOCIATIONS, COMPOSITE_PARENT, TYPE_OF);
}
