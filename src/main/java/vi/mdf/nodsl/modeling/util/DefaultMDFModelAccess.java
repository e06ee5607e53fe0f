/*
 * Answers model-access queries for a single local store that has no server behind it. In this
 * store every element counts as new and locked by the current user, there are no lock maps, no
 * revisions, no lazy loading and no delta model. Most hooks are empty or return fixed values. The
 * only state is a login, a temporary flag that selects the file manager by name, and a context.
 * Capability questions are answered by one static knowledge object shared by all instances.
 */
package vi.mdf.nodsl.modeling.util;

import aquintos.authentication.DefaultLogin;
import aquintos.authentication.ILogin;
import aquintos.core.mm.container.MContainerType;
import aquintos.deltamodel.IDeltaModel;
import aquintos.mdf.IMDFModelAccess;
import aquintos.mdf.IModelAccessSupportKnowledge;
import aquintos.mdf.MDFObjectProxy;
import aquintos.mdf.dblayer.IDynamicLoadService;
import aquintos.mdf.filesupport.IMDFFileManager;
import aquintos.mdf.util.MaxRevisionCheckedOut;
import aquintos.mdf.util.ObjectAndBranchId;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.UUIDFactory;

import com.elredor.generalStore.model.IModelContext;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import ru.novosoft.mdf.ext.IExecutionWithIgnoreCheckInStatesAndLocks;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.UpdateConflictResult;

import vi.mdf.nodsl.modeling.util.filesupport.MDFFileManagerRegistry;

/**
 * Model access with default values: no locking, no revisions, no dynamic loading.
 */
public class DefaultMDFModelAccess<T_ModelType, T_ElementType> implements IMDFModelAccess<T_ModelType, T_ElementType> {

    /**
     * Created in the constructor and replaced wholesale by setLogin.
     */
    private ILogin _login;
    /**
     * Starts as false. It decides which named file manager getFileManager looks up.
     */
    private boolean _temporary;
    /**
     * Null until setContext is called.
     */
    private IModelContext _context;

    /**
     * A UUID is used as the data store name, so two instances never share one.
     */
    public DefaultMDFModelAccess() {
        this._login = new DefaultLogin();
        this._temporary = false;

        // Give each instance its own data store name
        this._login.setDataStoreName(UUIDFactory.createUUID());

    }

    public void loadMDFObjectProxies(MDFObject thisObject, String roleOnThisSide, MDFObjectProxy[] oppositeObjectProxies) {
        // DefaultMDFModelAccess is no lazy Loading Database, so do nothing here.
    }

    public boolean isInOfflineMode() {
        return false;
    }

    /**
     * Every id counts as locked by the current user (and, below, as new). Nothing here ever blocks
     * an edit for lock reasons.
     */
    public boolean isLockedByCurrentUser(String id) {
        return true;
    }

    public boolean isNewObject(String id) {
        return true;

    }

    /**
     * Both lock maps are immutable empty maps.
     */
    public Map<String, T_ElementType> getOwnExclusiveLockObjects() {
        return Collections.emptyMap();
    }

    public Map<String, T_ElementType> getOwnSharedLockObjects() {
        return Collections.emptyMap();
    }

    /**
     * True only if the package supports reusable containers and the element's container type has
     * more than one instance. For example, 2 instances give true and 1 gives false. A null element
     * gives false.
     */
    public boolean hasReusages(MDFObject resElem) {

        if (resElem != null) {
            MDFOutermostPackage outermostPackage = resElem.mdfGetOutermostPackage();

            if (outermostPackage.hasReusableContainerSupport()) {
                // Assumes the element has a container whenever reusable containers are supported.
                int size = resElem.mdfGetMDFContainer().mdfGetContainerType().mdfGetInstances().size();
                if (size > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public void containerChanged(MDFObject resElem) {

    }

    public IMDFFileManager getFileManager() {

        // Temporary access uses "NonSegregatingFileManager", otherwise "FileManager". The lookup
        // is repeated on every call, so a change to the flag takes effect immediately.
        String name = _temporary ? "NonSegregatingFileManager" : "FileManager";
        return MDFFileManagerRegistry.getFileManager(name);

    }

    public void setTemporary(boolean temporary) {
        _temporary = temporary;
    }

    public void loadAllOfType(Class<?> typeName, IProgressMonitor progress) throws Exception {

    }

    public final ILogin getLoginInfo() {
        return _login;
    }

    /**
     * Always builds the file-system form of the path, whatever kind of login is passed.
     */
    public String getUniquePath(ILogin loginInfo, boolean includeModelName) {
        return ModelUniquePathUtils.getUniquePathFileSystemModel(loginInfo, includeModelName);
    }

    public void hintSubtreeTraverse(MDFObject root) {

    }

    public void hintModelTraverse(MDFObject rootPackage, boolean filevalueAssociated, boolean loadFileWithValue) {

    }

    /**
     * No dynamic loading exists here, so callers get null.
     */
    public IDynamicLoadService getDynamicLoadService() {
        return null;
    }

    public final IModelContext getContext() {
        return _context;
    }

    public final void setContext(IModelContext context) {
        _context = context;
    }

    public void loadMDFObjectProxies(IAdaptable mdfResource, MDFObjectProxy[] proxies) {

    }

    public boolean isSharedLockedByCurrentUser(String xmiid) {
        return false;
    }

    public boolean isSharedLockedByOtherUser(String xmiid) {
        return false;
    }

    public void setLogin(ILogin cloneLoginInfo) {
        _login = cloneLoginInfo;
    }

    public boolean isConnected() {
        return false;
    }

    public IStatus performPostOperationLockWithConflictCheck(IExecutionWithIgnoreCheckInStatesAndLocks operation,
            IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

    public IStatus performPostOperationUpdateAfterConflict(UpdateConflictResult conflictInfo, IStatus overallStatus,
            IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

    public void prepareContainerTypeInstantiation(MContainerType<?> type) {

    }

    public boolean isCurrentVersionHistoricVersion() {
        return false;
    }

    /**
     * Shared by every instance. All answers are false or 0 except two: the management port is -1
     * and relative revision reuse is allowed.
     */
    private static final IModelAccessSupportKnowledge DEFAULT_MODEL_ACCESS_SUPPORT_KNOWLEDGE = new IModelAccessSupportKnowledge() {

        public boolean supportsLocalRestoreIllegalModelChanges() {
            return false;
        }

        public boolean supportsCheckinReuseWithoutLock() {
            return false;
        }

        public boolean needToMergeThroughLocalDelta(String clientId) {
            return false;
        }

        public boolean isServerConnection() {
            return false;
        }

        public boolean isPreferencesSupported() {
            return false;
        }

        public boolean isDynamicLoadSupported() {
            return false;
        }

        public boolean isDynamicLoadActivated() {
            return false;
        }

        public boolean hasVersionHistorySupport() {
            return false;
        }

        public boolean hasSearchDateSupport() {
            return false;
        }

        public boolean hasRevisionSupport() {
            return false;
        }

        public boolean hasReusageSupported() {
            return false;
        }

        public boolean hasModelManagementSupport() {
            return false;
        }

        public boolean hasLockSupport() {
            return false;
        }

        public boolean hasHistorySearchSupport() {
            return false;
        }

        public boolean hasExternalWorkingCopySupport() {
            return false;
        }

        public boolean hasCommitSupport() {
            return false;
        }

        public boolean hasCommitHistorySupport() {
            return false;
        }

        public boolean hasBranchSupport() {
            return false;
        }

        public boolean hasBaseliningSupport() {
            return false;
        }

        public boolean handlesUpdateBeforeLockAutomatically() {
            return false;
        }

        public int getMaxLengthOfUserPassword() {
            return 0;
        }

        public int getMaxLengthOfUserName() {
            return 0;
        }

        public boolean hasManagementSupport() {
            return false;
        }

        public int getManagementPort() {
            return -1;
        }

        public boolean hasAnonymizeModelSupport() {
            return false;
        }

        public boolean hasPatternExpansionOnCommitSupport() {
            return false;
        }

        public boolean isRelativeRevisionReuseAllowed() {
            return true;
        }

        public boolean hasDeltaMofModel() {
            return false;
        }

        public boolean isPartialModelSupportActivated() {
            return false;
        }
    };

    public IModelAccessSupportKnowledge getDatabaseSupportKnowledge() {
        return DEFAULT_MODEL_ACCESS_SUPPORT_KNOWLEDGE;
    }

    public IDeltaModel getDeltaModel() {
        return null;
    }

    /**
     * Builds a new id from the base artifact's type UUID with relative revision 1, marked as root.
     * newParent is not used, so calls for the same base type yield equal-valued ids.
     */
    public ComposedUUID getNewVersionIdForPrepareForReusage(MDFObject baseArtifact, MDFObject newParent) {

        ComposedUUID uuid = new ComposedUUID();
        uuid.setObjectUUID(baseArtifact.mdfGetTypeUUID());
        uuid.setRelativeRevision(1L);
        uuid.setRoot(true);

        return uuid;
    }

    public boolean isLatestRevision(MDFObject objId) {
        return false;
    }

    /**
     * Throws on every call instead of answering.
     */
    public boolean isInBackupOrRestore() {
        throw new UnsupportedOperationException("isInBackupOrRestore is not supported here!");
    }

    public void notifyDeltaOperationStarted() {

    }

    public void notifyDeltaOperationFinished() {

    }

    public void notifyDeltaOperationCountReset() {

    }

    /**
     * The map is left untouched and the result is always OK.
     */
    public IStatus getMaximumRevisions(Map<ObjectAndBranchId, MaxRevisionCheckedOut> elementIds) {
        return Status.OK_STATUS;
    }

    public boolean isLockedByForeignModelArtifact() {
        return false;
    }

    public void setLockedByForeignModelArtifact(MDFObject lockedArtifact) {

    }

    /**
     * Always null, as is the outermost package below.
     */
    public String createInferredIdentityValue(String oldXmiId) {
        return null;
    }

    public MDFOutermostPackage getOutermostPackage() {
        return null;
    }

}
