package vi.mdf.nodsl.modeling.util.event;

import ru.novosoft.mdf.ext.event.MDFFeatureEvent;

/**
 * This implementation of the {@link MDFSummarizableFeatureListener} enforces all events to be send and allows
 * {@link MDFSummarizableFeatureListener#eventsOccured(List)}
 * 
 */
public abstract class AbstractCollectingAllEventsSummarizableRepositoryListener extends
		AbstractSummarizableRepositoryListener {

	/**
	 * This implementation returns {@link Integer#MAX_VALUE}
	 */
	@Override
	public int getMaximumAllowedSingleEvents() {
		// Replaces the limit of 3000 from AbstractSummarizableRepositoryListener, so no realistic
		// event count reaches the single-event limit.
		return Integer.MAX_VALUE;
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
	public void propertyChanged(MDFFeatureEvent e) {
	}

	/**
	 * This implementation does ignore the incoming event.<br>
	 * <br>
	 * Override if needed.
	 */
	public void created(MDFFeatureEvent e) {
	}

	/**
	 * This implementation returns <code>true</code>
	 */
	public boolean supportsProcessingEventLists() {
		// Declares that event lists are accepted. Subclasses receive changes through list delivery
		// rather than the empty single-event methods above.
		return true;
	}

	/**
	 * This implementation does ignore the incoming event.<br>
	 * <br>
	 * Override if needed.
	 */
	public void summarizedEventsOccured(int size) {
	}
}
