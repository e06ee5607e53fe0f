// Stand-in for the platform API type ru.novosoft.mdf.impl.MDFReference, written from its callers in this plug-in.
package ru.novosoft.mdf.impl;

import java.util.Iterator;

import ru.novosoft.mdf.ext.MDFObject;

/** One relation of a source object as returned by its reference iterator; iterates the related objects. */
public interface MDFReference extends Iterable<MDFObject> {

	MDFObject getSource();

	/** The relation's value: the related object or the collection of related objects. */
	Object getTarget();

	String getRoleName();

	String getRoleNameFullyQualified();

	String getOppositeRoleName();

	MDFRelationInfo getRelationInfo();

	@Override
	Iterator<MDFObject> iterator();
}
