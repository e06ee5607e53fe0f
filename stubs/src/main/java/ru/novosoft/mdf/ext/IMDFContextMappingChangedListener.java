// Stand-in for the platform API type ru.novosoft.mdf.ext.IMDFContextMappingChangedListener, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

import ru.novosoft.mdf.ext.event.MDFContextMappingEvent;

public interface IMDFContextMappingChangedListener {

	void contextMappingChanged(MDFContextMappingEvent e);
}
