// Stand-in for the platform API type ru.novosoft.mdf.ext.IMDFRefusedActionListener, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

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

public interface IMDFRefusedActionListener {

	void refusedDueReadOnly(MDFRefusedReadOnlyAction refusedReadOnlyAction);

	void refusedDueMissingLock(MDFRefusedMissingLockAction refusedMissingLock);

	void refusedDueMissingSharedLock(MDFRefusedMissingSharedLockAction refusedMissingSharedLock);

	void refusedFeatureChange(MDFRefusedFeatureChangeAction refusedFeatureChange, RefuseReason refuseReason);

	void refusedFeatureAccess(MDFRefusedFeatureAccessAction refusedFeatureAccess);

	void refusedDueAlreadyDeleted(MDFRefusedAlreadyDeletedAction refusedAlreadyDeleted);

	void refusedMetaClassAccess(MDFRefusedMetaClassAccessAction refusedMetaClassAccess);

	void refusedObjectAccess(MDFRefusedObjectAccessAction refusedObjectAccess);

	void refusedObjectAccess(MDFRefusedObjectProxyAccessAction refusedObjectAccess);

	void refusedMetaClassChange(MDFRefusedMetaClassChangeAction refusedMetaClassChange);

	void refusedObjectChange(MDFRefusedObjectChangeAction refusedObjectChange);

	void refusedDueNoDynamicLoadInOffline(MDFRefusedNoDynamicLoadInOfflineAction refusedNoDynamicLoadInOffline);

	boolean monitorCallingThreadOnly();

	void refusedCreationAccess(MDFRefusedCreationAccessAction creationAccess);

	void refusedDueToDisabledDynamicLoad(MDFRefusedDisabledDynamicLoadAction refusedDisabledDynamicLoad);

	void refusedDueToReadOnlyAttribute(MDFRefusedReadOnlyAttributeAction refusedReadOnlyAttributeAction);
}
