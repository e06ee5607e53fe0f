package vi.mdf.nodsl.modeling.util.event;

import aquintos.core.mm.container.MDFAttributeChange;
import aquintos.core.mm.container.MDFContainerChange;
import aquintos.core.mm.container.MDFCreateChange;
import aquintos.core.mm.container.MDFDeleteChange;
import aquintos.core.mm.container.MDFRelationChange;
import aquintos.core.mm.container.MDFRootDeleteChange;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.util.container.ModelChangeVisitor;

/**
 * This implementation supports<br>
 * <ul>
 * <li>Exception detection: get it via {@link #getException()}: It will contain exceptions that occurred during handle
 * methods</li>
 * </ul>
 * <p>
 * Implement the "internal" methods internal&lt;Model_Change&gt;(trigger,change) instead of the
 * handle&lt;Model_Change&gt; methods, otherwise you will lose the error detection.
 */
public abstract class AbstractModelChangeVisitorWithErrorDetection<T_Trigger> extends ModelChangeVisitor<T_Trigger> {

	/**
	 * Holds only the most recent recorded exception. It is never cleared, so a later successful
	 * event leaves an earlier failure visible.
	 */
	Exception _exception = null;

	/**
	 * This implementation is empty
	 */
	@Override
	public void registered(MDFOutermostPackage outermostPackage) {
	}

	/**
	 * This implementation is empty
	 */
	@Override
	public void deregistered(MDFOutermostPackage outermostPackage) {
	}

	/**
	 * Returns the also thrown exception that occur while handling the events or <code>null</code>.
	 */
	public Exception getException() {
		// Returns null until some handle method has failed.
		return _exception;
	}

	/**
	 * @see #internalHandleCreate(Object, MDFCreateChange).<br>
	 *      As soon as an exception is thrown it will be set.<br>
	 *      Unless overwriting you should not call the super implementation.
	 */
	public final void handleCreate(T_Trigger triggeringContainer, MDFCreateChange<T_Trigger> mdfCreateChange) {
		// Recording does not swallow the failure: the exception is stored and then rethrown to the
		// caller. Errors that are not Exceptions pass through unrecorded.
		try {
			internalHandleCreate(triggeringContainer, mdfCreateChange);
		} catch (Exception t) {
			// Overwrites any earlier recorded exception.
			_exception = t;
			// Rethrowing the caught Exception needs no throws clause, because the try body throws
			// no checked exceptions.
			throw t;
		}
	}

	/**
	 * @see #internalHandleDelete(Object, MDFDeleteChange).<br>
	 *      As soon as an exception is thrown it will be set.<br>
	 *      Unless overwriting you should not call the super implementation.
	 */
	public final void handleDelete(T_Trigger triggeringContainer, MDFDeleteChange<T_Trigger> mdfDeleteChange) {
		try {
			internalHandleDelete(triggeringContainer, mdfDeleteChange);
		} catch (Exception t) {
			_exception = t;
			throw t;
		}
	}

	/**
	 * @see #internalHandleRootDelete(Object, MDFRootDeleteChange).<br>
	 *      As soon as an exception is thrown it will be set.<br>
	 *      Unless overwriting you should not call the super implementation.
	 */
	@Override
	public void handleRootDelete(T_Trigger triggeringContainer, MDFRootDeleteChange<T_Trigger> rootDeleteChange) {
		// Unlike the other handle methods this one is not final. An override that skips
		// internalHandleRootDelete also skips error recording.
		try {
			internalHandleRootDelete(triggeringContainer, rootDeleteChange);
		} catch (Exception e) {
			_exception = e;
			throw e;
		}
	}

	/**
	 * @see #internalHandleAttributeChange(Object, MDFAttributeChange).<br>
	 *      As soon as an exception is thrown it will be set.<br>
	 *      Unless overwriting you should not call the super implementation.
	 */
	public final void handleAttributeChange(T_Trigger triggeringContainer,
			MDFAttributeChange<T_Trigger> mdfAttributeChange) {
		try {
			internalHandleAttributeChange(triggeringContainer, mdfAttributeChange);
		} catch (Exception t) {
			_exception = t;
			throw t;
		}
	}

	/**
	 * @see #internalHandleRelationChange(Object, MDFRelationChange).
	 *      <p>
	 *      As soon as an exception is thrown it will be set.<br>
	 *      Unless overwriting you should not call the super implementation.
	 */
	public final void handleRelationChange(T_Trigger triggeringContainer,
			MDFRelationChange<T_Trigger> mdfRelationChange) {
		try {
			internalHandleRelationChange(triggeringContainer, mdfRelationChange);
		} catch (Exception t) {
			_exception = t;
			throw t;
		}
	}

	/**
	 * @see #internalHandleContainerChange(Object, MDFContainerChange).<br>
	 *      As soon as an exception is thrown it will be set.<br>
	 *      Unless overwriting you should not call the super implementation.
	 */
	public final void handleContainerChange(T_Trigger triggeringContainer,
			MDFContainerChange<T_Trigger> mdfContainerChange) {
		try {
			internalHandleContainerChange(triggeringContainer, mdfContainerChange);
		} catch (Exception t) {
			_exception = t;
			throw t;
		}
	}

	/**
	 * This implementation is empty
	 * 
	 * @see #handleCreate(Object, MDFCreateChange)
	 */
	protected void internalHandleCreate(T_Trigger triggeringContainer, MDFCreateChange<T_Trigger> mdfCreateChange) {
	}

	/**
	 * This implementation is empty
	 * 
	 * @see #handleDelete(Object, MDFDeleteChange)
	 */
	protected void internalHandleDelete(T_Trigger triggeringContainer, MDFDeleteChange<T_Trigger> mdfDeleteChange) {
	}

	/**
	 * This implementation is empty
	 * 
	 * @see #handleAttributeChange(Object, MDFAttributeChange)
	 */
	protected void internalHandleAttributeChange(T_Trigger triggeringContainer,
			MDFAttributeChange<T_Trigger> mdfAttributeChange) {
	}

	/**
	 * This implementation is empty
	 * 
	 * @see #handleRelationChange(Object, MDFRelationChange)
	 */
	protected void internalHandleRelationChange(T_Trigger triggeringContainer,
			MDFRelationChange<T_Trigger> mdfRelationChange) {
	}

	/**
	 * This implementation is empty
	 * 
	 * @see #handleContainerChange(Object, MDFContainerChange)
	 */
	protected void internalHandleContainerChange(T_Trigger triggeringContainer,
			MDFContainerChange<T_Trigger> mdfContainerChange) {
	}

	/**
	 * This implementation is empty
	 * 
	 * @see #handleRootDelete(Object, MDFRootDeleteChange)
	 */
	protected void internalHandleRootDelete(T_Trigger triggeringContainer,
			MDFRootDeleteChange<T_Trigger> mdfRootDeleteChange) {

	}
}
