package vi.mdf.nodsl.modeling.util.event;

import java.util.List;

import ru.novosoft.mdf.ext.event.MDFFeatureEvent;

/**
 * This implementation of the {@link MDFSummarizableFeatureListener} allows handling the events or list of events the
 * events are described <br>
 * <br>
 * This implementation always uses the {@link #eventsOccured(List)} for transferring events to the listener. ("allow
 * bulk append")
 * 
 */
public class SummarizableRepositoryListenerAdapter extends AbstractSummarizableRepositoryListener {

	/**
	 * This implementation returns <code>true</code>
	 */
	public boolean supportsProcessingEventLists() {
		// Returning true makes eventsOccured the delivery path for event lists. The single-event
		// limit of 3000 is inherited, and all the handlers in this class are empty defaults.
		return true;
	}

	/**
	 * This implementation does ignore the incoming event.<br>
	 * <br>
	 * Override if needed.
	 */
	public void summarizedEventsOccured(int size) {
	}

	/**
	 * This implementation does ignore the incoming events.<br>
	 * <br>
	 * Override if needed.
	 */
	public void eventsOccured(List<MDFFeatureEvent> events) {
	}

	/**
	 * This implementation does ignore the incoming event.<br>
	 * <br>
	 * Override if needed.
	 */
	public void propertyChanged(MDFFeatureEvent e) {
	}

	/**
	 * This implementation does ignore the incoming event.<br>
	 * <br>
	 * Override if needed.
	 */
	public void removed(MDFFeatureEvent e) {
	}

	/**
	 * This implementation does ignore the incoming event.<br>
	 * <br>
	 * Override if needed.
	 */
	public void created(MDFFeatureEvent e) {
	}

}
