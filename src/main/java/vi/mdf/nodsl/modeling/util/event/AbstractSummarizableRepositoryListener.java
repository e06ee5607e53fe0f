package vi.mdf.nodsl.modeling.util.event;

import ru.novosoft.mdf.ext.event.MDFSummarizableFeatureListener;

/**
 * This listener class allows hooking to and unhooking from one {@link MDFOutermostPackage}<br>
 * <br>
 * Supports
 * <ul>
 * <li>Summarizable Features</li>
 * </ul>
 * Call {@link #hook(MDFOutermostPackage)} and {@link #unhook()} respectively to register and unregister the listener.<br>
 * <br>
 * Furthermore:
 * <ul>
 * <li>Supports
 * <ul>
 * <li> {@link #getDifferentEventTypes(MDFFeatureEvent[])}</li>
 * </ul>
 * </li>
 * </ul>
 * 
 * @see MDFSummarizableFeatureListener
 */
public abstract class AbstractSummarizableRepositoryListener extends AbstractRepositoryListener implements
		MDFSummarizableFeatureListener {

	/**
	 * This implementation returns 3000
	 */
	public int getMaximumAllowedSingleEvents() {
		// The default single-event limit. Subclasses may override it, as
		// AbstractCollectingAllEventsSummarizableRepositoryListener does with Integer.MAX_VALUE.
		return 3000;
	}

}
