package vi.mdf.nodsl.modeling.util.event;

import java.util.ArrayList;
import java.util.List;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * The hooking event listener listens to MDFObjects until it is unhooked again. The hook must be called for each new
 * MDFObject that should be hooked to.<br>
 * <br>
 * {@link #unhookAll()} unhooks from all objects that are hooked via {@link #hook(RefObject)} before. However an object
 * can be hooked twice or more via this implementation.<br>
 * <br>
 */
public class HookingMDFFeatureListenerStub extends MDFFeatureListenerStub {

	/**
	 * Created lazily, so null means nothing is listed. It may hold the same object more than once.
	 */
	private List<MDFObject> hookedObjects;

	/**
	 * @param refObject
	 *            a RefObject which will be casted toa {@link MDFObject} if not <code>null</code>. Then it will be
	 *            hooked.
	 */
	public void hook(RefObject refObject) {
		// The cast comes before the null check. A null passes the cast; any non-MDFObject throws
		// ClassCastException.
		MDFObject mdf = (MDFObject) refObject;
		if (mdf == null) {
			return;
		}
		// Adding to a List always returns true, so every non-null hook registers the listener
		// again, including for an object that is already listed.
		if (enlistObject(mdf)) {
			mdf.addMDFFeatureListener(this);
		}
	}

	/**
	 * Should not be called with <code>null</code> as parameter.
	 */
	private boolean enlistObject(MDFObject mdfObject) {
		if (hookedObjects == null) {
			hookedObjects = new ArrayList<MDFObject>(2);
		}
		if (mdfObject == null) {
			return false;
		}
		return hookedObjects.add(mdfObject);
	}

	/**
	 * @param refObject
	 *            a RefObject which will be casted to a {@link MDFObject} if not <code>null</code>. Then it will be
	 *            unhooked.
	 */
	public void unhook(RefObject refObject) {
		MDFObject mdf = (MDFObject) refObject;
		if (mdf == null) {
			return;
		}
		// Removes the listener once and drops at most one list entry. An object hooked twice stays
		// listed once.
		mdf.removeMDFFeatureListener(this);
		unlistObject(mdf);
	}

	/**
	 * Removes at most one reference to a MDFObject instance.
	 */
	private void unlistObject(MDFObject mdf) {
		if (hookedObjects != null) {
			hookedObjects.remove(mdf);
		}
	}

	/**
	 * This method will unhook all the elements in the first step by iterating over {@link #hookedObjects}.<br>
	 * <br>
	 * After that it will set {@link #hookedObjects} to null and do nothing else until a new proxy is hooked.
	 * 
	 */
	public void unhookAll() {
		if (hookedObjects != null) {
			// Calls remove once per list entry, so an object hooked twice gets two removal calls.
			for (MDFObject mdf : hookedObjects) {
				mdf.removeMDFFeatureListener(this);
			}
		}
		// Reset to null. The next hook creates a fresh list.
		hookedObjects = null;
	}

}
