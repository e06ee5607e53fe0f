package vi.mdf.nodsl.modeling.util.event;

import aquintos.core.mm.container.MDFAttributeChange;

/**
 * This implementation supports
 * <ul>
 * <li>The ID change detection: Use {@link #handleChangedUuid(String, String)} and
 * {@link #handleChangedXmiid(String, String)} to be notified about them.</li>
 * <li>Exception detection: get it via {@link #getException()}: It will contain exceptions that occurred during handle
 * methods</li>
 * </ul>
 * The {@link MDFAttributeChange} event of an ID attribute that has no new value will not be forwarded to any method.
 * <p>
 * You need to call the super implementations when overriding. Otherwise you will lose error detection and change
 * detection.
 */
public abstract class AbstractIDChangesModelChangeVisistorWithErrorDetection<T_Trigger> extends
		AbstractModelChangeVisitorWithErrorDetection<T_Trigger> {

	/**
	 * This implementation handles changes to the "UUID" or "XMIID" attribute. If one of these occur,
	 * {@link #handleChangedUuid(String, String)} or {@link #handleChangedXmiid(String, String)} will be called.
	 * All other attribute changes are passed to
	 * {@link #handleNonIDAttributeChangeWithErrorDetection(Object, MDFAttributeChange)}.
	 */
	protected void handleAttributeChangeWithErrorDetection(Object triggeringContainer,
			MDFAttributeChange<Object> mdfAttributeChange) {
		// Attribute names are matched exactly and case-sensitively. Any other spelling goes to the
		// non-ID handler.
		String attributeName = mdfAttributeChange._attributeName;
		if (attributeName.equals("UUID")) {
			// Old and new values are cast to String. A non-String value throws ClassCastException,
			// which the error-detecting wrapper in the superclass records and rethrows.
			String oldUuid = (String) mdfAttributeChange._oldValue;
			String newUuid = (String) mdfAttributeChange._newValue;
			// A UUID change with no new value is dropped completely. It reaches neither
			// handleChangedUuid nor handleNonIDAttributeChangeWithErrorDetection.
			if (newUuid == null) {
				return;
			}
			handleChangedUuid(oldUuid, newUuid);
			return;
		} else if (attributeName.equals("XMIID")) {
			String oldXmiId = (String) mdfAttributeChange._oldValue;
			String newXmiid = (String) mdfAttributeChange._newValue;
			// Same rule as for UUID: a change that clears the XMIID is not forwarded anywhere.
			if (newXmiid == null) {
				return;
			}
			handleChangedXmiid(oldXmiId, newXmiid);
			return;
		}
		handleNonIDAttributeChangeWithErrorDetection(triggeringContainer, mdfAttributeChange);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void internalHandleAttributeChange(T_Trigger triggeringContainer,
			MDFAttributeChange<T_Trigger> mdfAttributeChange) {
		// The unchecked cast lets ID handling work for any T_Trigger. The triggering container is
		// then handed on typed only as Object.
		handleAttributeChangeWithErrorDetection(triggeringContainer, (MDFAttributeChange<Object>) mdfAttributeChange);
	}

	/**
	 * This implementation is empty
	 */
	protected void handleNonIDAttributeChangeWithErrorDetection(Object triggeringContainer,
			MDFAttributeChange<Object> mdfAttributeChange) {
	}

	/**
	 * This implementation is empty
	 */
	protected void handleChangedUuid(String oldUuid, String newUuid) {
	}

	/**
	 * This implementation is empty
	 */
	protected void handleChangedXmiid(String oldXmiid, String newXmiid) {
	}
}
