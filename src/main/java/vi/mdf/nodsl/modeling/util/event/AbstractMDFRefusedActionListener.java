/*
 * Adapter for IMDFRefusedActionListener in which each callback shown has an empty body. A subclass
 * overrides only the refusals it wants to react to, and every other refused action is silently
 * ignored. The only method that returns a value is monitorCallingThreadOnly, which returns false
 * unless overridden. There is no state, so one instance can be registered wherever the listener
 * interface is accepted, and callbacks can arrive in any order.
 */
package vi.mdf.nodsl.modeling.util.event;

import ru.novosoft.mdf.ext.IMDFRefusedActionListener;
import ru.novosoft.mdf.ext.event.MDFRefusedAlreadyDeletedAction;
import ru.novosoft.mdf.ext.event.MDFRefusedCreationAccessAction;
import ru.novosoft.mdf.ext.event.MDFRefusedDisabledDynamicLoadAction;
import ru.novosoft.mdf.ext.event.MDFRefusedFeatureAccessAction;
import ru.novosoft.mdf.ext.event.MDFRefusedFeatureChangeAction;
import ru.novosoft.mdf.ext.event.MDFRefusedMetaClassAccessAction;
import ru.novosoft.mdf.ext.event.MDFRefusedMetaClassChangeAction;
import ru.novosoft.mdf.ext.event.MDFRefusedMissingLockAction;
import ru.novosoft.mdf.ext.event.MDFRefusedMissingSharedLockAction;
import ru.novosoft.mdf.ext.event.MDFRefusedNoDynamicLoadInOfflineAction;
import ru.novosoft.mdf.ext.event.MDFRefusedObjectAccessAction;
import ru.novosoft.mdf.ext.event.MDFRefusedObjectChangeAction;
import ru.novosoft.mdf.ext.event.MDFRefusedObjectProxyAccessAction;
import ru.novosoft.mdf.ext.event.MDFRefusedReadOnlyAction;
import ru.novosoft.mdf.ext.event.MDFRefusedReadOnlyAttributeAction;
import ru.novosoft.mdf.ext.event.RefuseReason;

/**
 * Adapter: You may extend this class to not implement all the methods
 * {@link IMDFRefusedActionListener#refusedDueMissingSharedLock(MDFRefusedMissingSharedLockAction)},
 * {@link IMDFRefusedActionListener#refusedDueReadOnly(MDFRefusedReadOnlyAction)},
 * {@link IMDFRefusedActionListener#refusedDueMissingLock(MDFRefusedMissingLockAction)},
 * {@link IMDFRefusedActionListener#refusedFeatureAccess(MDFRefusedFeatureAccessAction)},
 * {@link IMDFRefusedActionListener#refusedFeatureChange(MDFRefusedFeatureChangeAction, RefuseReason)} etc.
 */
public abstract class AbstractMDFRefusedActionListener implements IMDFRefusedActionListener {

	/**
	 * {@link IMDFRefusedActionListener#refusedDueReadOnly(MDFRefusedReadOnlyAction)}
	 */
	public void refusedDueReadOnly(MDFRefusedReadOnlyAction refusedReadOnlyAction) {
	}

	/**
	 * {@link IMDFRefusedActionListener#refusedDueMissingLock(MDFRefusedMissingLockAction)}
	 */
	public void refusedDueMissingLock(MDFRefusedMissingLockAction refusedMissingLock) {
	}

	/**
	 * {@link IMDFRefusedActionListener#refusedDueMissingSharedLock(MDFRefusedMissingSharedLockAction)}
	 */
	public void refusedDueMissingSharedLock(MDFRefusedMissingSharedLockAction refusedMissingSharedLock) {
	}

	/**
	 * {@link IMDFRefusedActionListener#refusedFeatureChange(MDFRefusedFeatureChangeAction, RefuseReason)}
	 */
	public void refusedFeatureChange(MDFRefusedFeatureChangeAction refusedFeatureChange, RefuseReason refuseReason) {
	}

	/**
	 * {@link IMDFRefusedActionListener#refusedFeatureAccess(MDFRefusedFeatureAccessAction)}
	 */
	public void refusedFeatureAccess(MDFRefusedFeatureAccessAction refusedFeatureChange) {
	}

	/**
	 * {@link IMDFRefusedActionListener#refusedDueAlreadyDeleted(MDFRefusedAlreadyDeletedAction)}
	 */
	public void refusedDueAlreadyDeleted(MDFRefusedAlreadyDeletedAction refusedAlreadyDelted) {

	}

	/**
	 * Refused access to a meta class is ignored here.
	 */
	@Override
	public void refusedMetaClassAccess(MDFRefusedMetaClassAccessAction refusedMetaClassAccess) {

	}

	/**
	 * The first of two refusedObjectAccess overloads, which takes plain object access actions.
	 * Java picks the overload from the argument's static type, so overriding only this one does
	 * not catch proxy refusals.
	 */
	@Override
	public void refusedObjectAccess(MDFRefusedObjectAccessAction refusedObjectAccess) {

	}

	/**
	 * The proxy overload of refusedObjectAccess; it must be overridden separately to see refused
	 * access through object proxies.
	 */
	@Override
	public void refusedObjectAccess(MDFRefusedObjectProxyAccessAction refusedObjectAccess) {

	}

	/**
	 * Refused changes to a meta class are ignored here.
	 */
	@Override
	public void refusedMetaClassChange(MDFRefusedMetaClassChangeAction refusedMetaClassChange) {
	}

	/**
	 * Refused changes to an object are ignored here.
	 */
	@Override
	public void refusedObjectChange(MDFRefusedObjectChangeAction refusedObjectChange) {
	}

	/**
	 * Covers refusals of dynamic load while offline. Refusals because dynamic load is disabled
	 * arrive at refusedDueToDisabledDynamicLoad, so override both to see every dynamic-load
	 * refusal.
	 */
	@Override
	public void refusedDueNoDynamicLoadInOffline(MDFRefusedNoDynamicLoadInOfflineAction refusedNoDynamicLoadInOffline) {
	}

	/**
	 * {@link IMDFRefusedActionListener#monitorCallingThreadOnly()}
	 */
	public boolean monitorCallingThreadOnly() {
		// A fixed answer of false; nothing else in this adapter reads it, so a subclass changes
		// the behaviour only by overriding this method.
		return false;
	}

	/**
	 * Refused object creation is ignored here.
	 */
	@Override
	public void refusedCreationAccess(MDFRefusedCreationAccessAction creationAccess) {
	}

	/**
	 * {@link IMDFRefusedActionListener#refusedDueToDisabledDynamicLoad(MDFRefusedDisabledDynamicLoadAction)}
	 */
	public void refusedDueToDisabledDynamicLoad(MDFRefusedDisabledDynamicLoadAction refusedNoDynamicLoadInOffline) {

	}

	/**
	 * Covers refusals for read-only attributes. These differ from the general read-only refusals
	 * handled by refusedDueReadOnly, so handling one does not handle the other.
	 */
	@Override
	public void refusedDueToReadOnlyAttribute(MDFRefusedReadOnlyAttributeAction refusedReadOnlyAction) {

	}

}
