// Stand-in for the platform API type ru.novosoft.mdf.ext.event.MDFContextMappingEvent, written from its callers in this plug-in.
package ru.novosoft.mdf.ext.event;

public interface MDFContextMappingEvent {

	boolean hasBeenAdded();

	String getOriginalContextUUID();

	String getReplacementContextUUID();
}
