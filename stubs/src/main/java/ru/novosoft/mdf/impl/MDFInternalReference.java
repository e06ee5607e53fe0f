// Stand-in for the platform API type ru.novosoft.mdf.impl.MDFInternalReference, written from its callers in this plug-in.
package ru.novosoft.mdf.impl;

/** One relation of a source object as returned by its internal reference iterator; iterates the related values (objects or proxies). */
public interface MDFInternalReference extends Iterable<Object> {

	MDFRelationInfo getRelationInfo();
}
