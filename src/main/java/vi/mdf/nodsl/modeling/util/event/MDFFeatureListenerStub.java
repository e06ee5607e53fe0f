package vi.mdf.nodsl.modeling.util.event;

import ru.novosoft.mdf.ext.event.MDFFeatureEvent;
import ru.novosoft.mdf.ext.event.MDFFeatureListener;

/**
 * This implementation is a stub and ignores all calls of the {@link MDFFeatureListener} interface.<br>
 * <br>
 */
public class MDFFeatureListenerStub implements MDFFeatureListener {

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
