// Stand-in for the platform API type vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage, written from its callers in this plug-in.
package vi.mdf.nodsl.modeling.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.jmi.model.Classifier;
import javax.jmi.model.MofClass;

import aquintos.mdf.MDFObjectProxy;
import aquintos.utilities.concurrent.ICallable;

import org.eclipse.core.runtime.IProgressMonitor;

import com.elredor.generalStore.model.MDFIncorrectSerializationException;
import com.elredor.generalStore.model.authority.IAuthorityProvider;

import ru.novosoft.mdf.ext.IAccessFilter;
import ru.novosoft.mdf.ext.IIgnoreCheckInStatesAndLocksResult;
import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFBaseObject;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.IAuthorityRepositoryService;

import vi.mdf.nodsl.modeling.internal.serialization.DefaultSerializedModelInfoChecker;
import vi.mdf.nodsl.modeling.internal.serialization.SerializationConfiguration;

public interface IInternalMDFOutermostPackage extends MDFOutermostPackage, IAuthorityRepositoryService {

	/** Holds the access filters the repository applies. */
	interface IAccessFilterProvider {

		void registerFilter(IAccessFilter filter);

		void deregisterFilter(IAccessFilter filter);
	}

	@SuppressWarnings("rawtypes")
	Class getClassClass(MofClass metaClass);

	MDFBaseObject getMetaObject(Classifier metaClass);

	Set<String> getNsURIs();

	long getAllObjectsCount();

	Collection<MDFObject> getElementsByUUID(Set<String> uuids);

	Collection<MDFObject> getElementsByXMIID(Set<String> xmiIds);

	Map<String, MDFObject> getLoadedXMIID2MDFObject();

	boolean supportsSerialization();

	boolean supportsReferenceIterator();

	boolean isTemporaryOutermost();

	boolean areUUIDsDisabled();

	void disableUUIDs();

	MDFObjectProxy createMDFObjectProxy(String xmiId);

	void writeModel(ObjectOutputStream out, SerializationConfiguration configuration) throws IOException;

	void readModel(ObjectInputStream in, DefaultSerializedModelInfoChecker modelInfoChecker)
			throws IOException, ClassNotFoundException, MDFIncorrectSerializationException;

	void readModel(ObjectInputStream in, DefaultSerializedModelInfoChecker modelInfoChecker, SerializationConfiguration configuration,
			IProgressMonitor monitor) throws IOException, ClassNotFoundException, MDFIncorrectSerializationException;

	boolean isUndoable();

	void setUndoable(boolean undoable);

	int getObjectStatusFlagConsideredForUndo();

	void setObjectStatusFlagConsideredForUndo(int flags);

	void addObjectStatusFlagConsideredForUndo(int flag);

	boolean isCheckLockState();

	void setCheckLockState(boolean checkLockState);

	void checkStructuredSync();

	boolean isRichtextDBCheckpointDisabled();

	boolean isInTrustedModelChange();

	void operationStarted();

	void operationFinished();

	void internalDeactivateScopeFlagForAllObjects();

	// authority

	IAuthorityProvider<?, ?, ?> getAuthorityProvider();

	IAccessFilterProvider getAccessFilterProvider();

	boolean isCheckAccess();

	void disableCheckAccessForAllThreads();

	void refreshAuthorityManagement();

	boolean isRightsManagementInitiallyEnabled();

	void setRightsManagementInitiallyEnabled(boolean enabled);

	<T> T runAuthorityManagementDisabled(Callable<T> callable) throws Exception;

	<T, E extends Exception> T runAuthorityManagementDisabled(ICallable<T, E> callable) throws E;

	MDFAutoCloseable execWithAuthorityManagementDisabled();

	MDFAutoCloseable execWithAuthorityManagementEnabled();

	MDFAutoCloseable execWithVisibleObjectsFilter();

	// ignoring check-in states and locks

	boolean isExecWithIgnoreCheckInStatesAndLocks();

	IIgnoreCheckInStatesAndLocksResult getIgnoreCheckInStatesAndLocksResult();

	// execution states

	MDFAutoCloseable execWithDynamicLoadDisabled();

	MDFAutoCloseable execWithDynamicLoadDisabledForAllThreads();

	MDFAutoCloseable execWithDisabledSyncContainers();

	MDFAutoCloseable execWithDisabledModelChangeStrategies();

	MDFAutoCloseable execWithDisabledStructuredSyncCheck();

	MDFAutoCloseable execWithChangeDocumentationDisabled();

	MDFAutoCloseable execWithDisabledDefaultValueServices();

	MDFAutoCloseable execWithIsMerging();

	MDFAutoCloseable execWithDisabledFlushingRichTexts();

	MDFAutoCloseable execWithDisabledReloadingOfRichTexts();

	MDFAutoCloseable execWithDisabledDefaultMarkerAttributeSetting();

	MDFAutoCloseable execWithDisabledChangedMarkerSetting();

	<T, E extends Exception> T runDisabledSyncContainers(ICallable<T, E> callable) throws E;

	<T> T runDisabledSyncContainers(Callable<T> callable) throws Exception;

	<T, E extends Exception> T runWithNecessaryStatesForModelLoading(ICallable<T, E> callable) throws E;

	<T, E extends Exception> T runWithFixingRevisionBranch4NonVersionObjects(ICallable<T, E> callable) throws E;
}
