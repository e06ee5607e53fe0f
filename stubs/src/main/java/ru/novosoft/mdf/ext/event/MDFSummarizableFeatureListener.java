// Stand-in for the platform API type ru.novosoft.mdf.ext.event.MDFSummarizableFeatureListener, written from its callers in this plug-in.
package ru.novosoft.mdf.ext.event;

import java.util.List;

public interface MDFSummarizableFeatureListener extends MDFFeatureListener {

	int getMaximumAllowedSingleEvents();

	boolean supportsProcessingEventLists();

	void summarizedEventsOccured(int size);

	void eventsOccured(List<MDFFeatureEvent> events);
}
