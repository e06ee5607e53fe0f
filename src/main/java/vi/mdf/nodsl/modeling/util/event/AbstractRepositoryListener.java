package vi.mdf.nodsl.modeling.util.event;

import java.util.Collection;
import java.util.HashSet;

import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.ext.event.MDFFeatureEvent;
import ru.novosoft.mdf.ext.event.MDFFeatureListener;

/**
 * This abstract listener class allows hooking to and unhooking from one {@link MDFOutermostPackage}<br>
 * <br>
 * Furthermore:
 * <ul>
 * <li>Supports
 * <ul>
 * <li> {@link #getDifferentEventTypes(MDFFeatureEvent[])}</li>
 * </ul>
 * </li>
 * </ul><br>
 * You can subclass {@link MDFFeatureDispatchingAdapter} if you would like to override "built-in" listener methods
 * conveniently instead of implementing this class.
 * 
 */
public abstract class AbstractRepositoryListener implements MDFFeatureListener {

	private MDFOutermostPackage _repository;

	/**
	 * Hooks to one {@link MDFOutermostPackage}. If the repository is already hooked, nothing will happen.<br>
	 * <br>
	 */
	public void hook(MDFOutermostPackage newRepository) {
		// A null argument throws NullPointerException before any state changes. Hooking the
		// already hooked repository again does not register a second time.
		if (newRepository.equals(_repository)) {
			return;
		}
		// The listener is removed from the previous repository before switching, so it stays
		// attached to at most one repository.
		if (_repository != null) {
			_repository.removeMDFFeatureListener(this);
		}
		_repository = newRepository;
		_repository.addMDFFeatureListener(this);
	}

	/**
	 * Unhooks from the hooked {@link MDFOutermostPackage}. If no repository is hooked, nothing will happen.<br>
	 * <br>
	 */
	public void unhook() {
		if (_repository != null) {
			_repository.removeMDFFeatureListener(this);
			_repository = null;
		}
	}

	/**
	 * Returns the different event types found in the array
	 */
	protected Collection<Integer> getDifferentEventTypes(MDFFeatureEvent[] e) {
		// Duplicates collapse. For example, events of types 2, 2 and 5 give the set {2, 5}.
		Collection<Integer> diffentTypes = new HashSet<Integer>();
		// A null array yields an empty set rather than null.
		if (e == null) {
			return diffentTypes;
		}
		for (MDFFeatureEvent element : e) {
			diffentTypes.add(element.getEventType());
		}
		return diffentTypes;
	}

}
