package vi.mdf.nodsl.modeling.util.event;

import ru.novosoft.mdf.ext.event.MDFFeatureEvent;
import ru.novosoft.mdf.ext.event.MDFFeatureListener;

/**
 * This abstract adapter class does dispatch the event types of the {@link MDFFeatureListener} to its subclasses method
 * <code>*-Event</code>
 * <ul>
 * <li>type 2: calls {@link #propertySet(MDFFeatureEvent)}</li>
 * <li>types 5 and 8: call {@link #itemAdded(MDFFeatureEvent)}</li>
 * <li>types 6 and 10: call {@link #itemRemoved(MDFFeatureEvent)}</li>
 * <li>type 7: calls {@link #itemSet(MDFFeatureEvent)}</li>
 * </ul>
 * <br>
 * All <code>*-Event</code> methods can be subclassed. They do all nothing by default.<br>
 * <br>
 * <code> Note:</code> You may be interested in only those three of the methods for example and do not want to ignore the
 * rest. Then consider not using this adapter class but the {@link MDFFeatureListener} interface directly.
 * 
 */
public class MDFFeatureDispatchingAdapter implements MDFFeatureListener {

	/**
	 * This implementation dispatches this call to {@link #propertySet(MDFFeatureEvent)},
	 * {@link #itemAdded(MDFFeatureEvent)}, {@link #itemRemoved(MDFFeatureEvent)}, {@link #itemSet(MDFFeatureEvent)} <br>
	 * <br>
	 * If you override this, be sure you will not lose the dispatching.
	 */
	public void propertyChanged(MDFFeatureEvent e) {
		// Only types 2, 5, 6, 7, 8 and 10 are dispatched. Every other type is silently ignored.
		switch (e.getType()) {
		case 2:
			propertySet(e);
			break;
		// Two types share itemAdded, and below two types share itemRemoved. A subclass cannot tell
		// them apart without calling getType itself.
		case 5:
		case 8:
			itemAdded(e);
			break;
		case 6:
		case 10:
			itemRemoved(e);
			break;
		case 7:
			itemSet(e);
			break;
		}
	}

	/**
	 * This implementation does ignore the incoming event.<br>
	 * <br>
	 * Override if needed.
	 */
	public void propertySet(MDFFeatureEvent e) {
	}

	/**
	 * This implementation does ignore the incoming event.<br>
	 * <br>
	 * Override if needed.
	 */
	public void itemAdded(MDFFeatureEvent e) {
	}

	/**
	 * This implementation does ignore the incoming event.<br>
	 * <br>
	 * Override if needed.
	 */
	public void itemRemoved(MDFFeatureEvent e) {
	}

	/**
	 * This implementation does ignore the incoming event.<br>
	 * <br>
	 * Override if needed.
	 */
	public void itemSet(MDFFeatureEvent e) {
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
