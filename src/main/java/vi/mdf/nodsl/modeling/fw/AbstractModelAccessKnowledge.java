/*
 * Implements the model-access capability interface so that every question gets a negative answer:
 * each boolean method returns false and each int method returns 0. A subclass can override only
 * the capabilities it actually has and inherit a "no" for the rest.
 */
package vi.mdf.nodsl.modeling.fw;

import aquintos.mdf.IModelAccessSupportKnowledge;

public class AbstractModelAccessKnowledge implements IModelAccessSupportKnowledge {

    public boolean isPreferencesSupported() {
        return false;
    }

    public boolean hasReusageSupported() {
        return false;
    }

    public boolean hasRevisionSupport() {
        return false;
    }

    public boolean hasBranchSupport() {
        return false;
    }

    public boolean hasBaseliningSupport() {
        return false;
    }

    public boolean hasCommitSupport() {
        return false;
    }

    public boolean hasLockSupport() {
        return false;
    }

    public boolean isDynamicLoadSupported() {
        return false;
    }

    public boolean isDynamicLoadActivated() {
        return false;
    }

    public boolean hasSearchDateSupport() {
        return false;
    }

    public boolean hasCommitHistorySupport() {
        return false;
    }

    public boolean hasVersionHistorySupport() {
        return false;
    }

    public boolean hasExternalWorkingCopySupport() {
        return false;
    }

    /**
     * The context id is ignored, so no context ever needs a merge through a local delta.
     */
    public boolean needToMergeThroughLocalDelta(String contextId) {
        return false;
    }

    public boolean hasModelManagementSupport() {
        return false;
    }

    public boolean hasHistorySearchSupport() {
        return false;
    }

    public boolean isServerConnection() {
        return false;
    }

    /**
     * A length limit of 0 is returned for both user name and password.
     */
    public int getMaxLengthOfUserName() {
        return 0;
    }

    public int getMaxLengthOfUserPassword() {
        return 0;
    }

    public boolean handlesUpdateBeforeLockAutomatically() {
        return false;
    }

    public boolean supportsLocalRestoreIllegalModelChanges() {
        return false;
    }

    public boolean supportsCheckinReuseWithoutLock() {
        return false;
    }

    public boolean hasManagementSupport() {
        return false;
    }

    /**
     * Port 0 here, whereas the built-in knowledge in DefaultMDFModelAccess answers -1.
     */
    public int getManagementPort() {
        return 0;
    }

    public boolean hasAnonymizeModelSupport() {
        return false;
    }

    public boolean hasPatternExpansionOnCommitSupport() {
        return false;
    }

    /**
     * Returns false, unlike the DefaultMDFModelAccess knowledge, which allows relative revision
     * reuse.
     */
    public boolean isRelativeRevisionReuseAllowed() {
        return false;
    }

    public boolean hasDeltaMofModel() {
        return false;
    }

    public boolean isPartialModelSupportActivated() {
        return false;
    }
}
