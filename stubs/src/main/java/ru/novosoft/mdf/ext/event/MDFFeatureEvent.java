// Stand-in for the platform API type ru.novosoft.mdf.ext.event.MDFFeatureEvent, written from its callers in this plug-in.
package ru.novosoft.mdf.ext.event;

import javax.jmi.model.AttributeKind;

public interface MDFFeatureEvent {

	int getEventType();

	int getType();

	AttributeKind getAttributeKind();

	Object getAddedValue();

	Object getRemovedValue();

	String getRemovedXMIID();

	boolean isCausedByReload();

	boolean isCausedByUnload();
}
