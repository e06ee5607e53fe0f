/*
 * Read view of one object's checkout entry: its current and old identifiers, target branch and
 * revision, whether a new branch is needed and the resulting status, plus access to its execution
 * parameter.
 */
package vi.mdf.nodsl.modeling.util.checkout.data;

import org.eclipse.core.runtime.IStatus;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

/**
 * Behaelt man Informationen über einen auszuführende Checkout.
 *
 */
public interface ICheckoutInformationMdfObject
{
    MDFObject getMdfObject();

    String getTargetBranchDisplayName();

    String getTargetRevision();

    MDFOutermostPackage getOutermostPackage();

    boolean isCreateBranchNecessary();

    String getCurrentUUID();

    String getTargetBranchUUID();

    String getOldObjectUUID();

    String getOldVersionId();

    IStatus getCheckoutStatus();

    ICheckoutExecutionParameter getParameter();

    void setParameter(ICheckoutExecutionParameter parameter);
}
