/*
 * Describes where and how one object is checked out: the target branch's display name and UUID,
 * revision information and the result statuses of determining both. It also covers suffix handling
 * for branch names.
 */
package vi.mdf.nodsl.modeling.util.checkout.data;

import java.util.Set;
import java.util.regex.Pattern;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.checkout.service.CheckoutRevisionInfo;
import vi.status.nodsl.base.IResultStatus;

public interface ICheckoutExecutionParameter
{
    public static final String BRANCH_SUFFIX_DELIMITER = "."; //$NON-NLS-1$

    /**
     * Matches a run of one or more decimal digits; it sits beside the branch suffix delimiter.
     */
    public static final Pattern NUMBER_PATTERN = Pattern.compile("\\d+"); //$NON-NLS-1$

    String getBranchDisplayName();

    void setStatusBranchUUID(IResultStatus<String> statusBranchUUID);

    void setRevisionInfo(IResultStatus<CheckoutRevisionInfo> revisionInfo);

    String getTargetBranchUUID();

    CheckoutRevisionInfo getCheckoutRevisionInfo();

    IResultStatus<CheckoutRevisionInfo> getStatusRevisionInfo();

    IResultStatus<String> getStatusBranchUUID();

    void setTargetBranchName(String targetBranchName);

    boolean evaluateSuffixBranch(MDFObject mdfObject);

    void calculateSuffix(Set<String> usedNames);
}
