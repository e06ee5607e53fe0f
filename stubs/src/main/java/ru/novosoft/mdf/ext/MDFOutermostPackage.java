// Stand-in for the platform API type ru.novosoft.mdf.ext.MDFOutermostPackage, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.jmi.model.XmiReader;
import javax.jmi.reflect.RefPackage;

import aquintos.core.mm.container.IModelChangeVisitor;
import aquintos.core.mm.container.MContainerInstance;
import aquintos.core.mm.container.MContainerType;
import aquintos.mdf.IMDFModelAccess;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mdf.filesupport.IMDFFileManager;
import aquintos.mdf.scope.IMDFScopeHandler;
import aquintos.mm.impl.m2m.rm3.core.IOutermostPackage;
import aquintos.utilities.collections.AbstractMultiValueMap;

import org.eclipse.core.runtime.IStatus;

import ru.novosoft.mdf.ext.event.MDFFeatureListener;
import ru.novosoft.mdf.impl.RunStates;

import vi.mdf.nodsl.modeling.richtext.IMDFRichTextCreator;

public interface MDFOutermostPackage extends IOutermostPackage<MDFObject> {

	/** How feature events are sent. */
	enum EVENT_POLICY {
		DISABLED
	}

	// model information

	String mdfGetModelName();

	String mdfGetModelVersion();

	String mdfGetMetaModelJavaPkgPrefix();

	boolean hasNamespaceSupport();

	boolean supportsFeatureInfo();

	boolean isDelayedCheckout();

	boolean isRightsManagementActive();

	boolean isSyncContainers();

	Collection<RefPackage> refGetAllPackages();

	XmiReader getXMIReader();

	IMDFModelBridge<Object, Object, Object> getBridge();

	IMDFModelBridge<?, ?, ?> getModelBridge();

	IMDFModelAccess<?, ?> getDB();

	IMDFFileManager getFileManager();

	IMDFRichTextCreator getMDFRichTextCreator();

	File getRichTextWorkspaceDirectory();

	IMDFScopeHandler getMdfScopeHandler();

	// meta objects

	MDFBaseObject getMetaObject(Class<?> classClass);

	<T extends MDFObject> MDFClass<T> getMetaObjectProxy(Class<? extends MDFClass<T>> classClass);

	<T extends MDFObject> MDFClass<T> getMetaObjectProxyFromInterface(Class<T> interfaceClass);

	<T extends MDFObject> T create(Class<T> interfaceClass);

	// objects

	MDFObject getRoot();

	Set<MDFObject> getRoots();

	MDFObject getElementByXmiId(String xmiId);

	Map<String, MDFObject> getUUID2MDFObject();

	Map<String, MDFObject> getLoadedUUID2MDFObject();

	Collection<MDFObject> getReusesByUUID(String uuid);

	Collection<MDFObject> mdfGetReadOnlyArtifacts();

	String generateXmiId();

	long getNextFreeNumericID();

	// branches and contexts

	String getBranchName(String branchId);

	Map<String, String> getBranchesUuid2NameMap();

	void addBranchUuid2Name(String branchId, String branchName);

	IStatus renameBranch(MDFObject versionObject, String newBranchName);

	Collection<String> getContextUUIDReplacements(String originalContextUUID);

	Collection<String> getOriginalContextUUIDsHavingReplacements();

	AbstractMultiValueMap<String, String, Set<String>> getContextUUIDReplacementsMap();

	void addContextUUIDReplacementFor(String originalContextUUID, String replacementContextUUID);

	// reusable containers

	boolean hasReusableContainerSupport();

	Collection<MContainerType<?>> getReusableContainer();

	MContainerType<?> getReusableContainerByUUID(String versionId);

	void addReusableContainer(MContainerType<?> containerType);

	void removeReusableContainer(MContainerType<?> containerType);

	Collection<MContainerInstance<?>> getReusedContainers();

	MContainerInstance<?> getReusedContainerByUUID(String contextUUID);

	void addReusedContainer(MContainerInstance<?> containerInstance);

	void removeReusedContainer(MContainerInstance<?> containerInstance);

	// events and execution

	EVENT_POLICY getEventPolicy();

	void setEventPolicy(EVENT_POLICY eventPolicy);

	void addMDFFeatureListener(MDFFeatureListener listener);

	void removeMDFFeatureListener(MDFFeatureListener listener);

	void registerDelta(String purposeId, IModelChangeVisitor<Object> visitor, boolean flag);

	void deregisterDelta(String purposeId, boolean flag);

	Object runWithStates(Callable<?> callable, List<RunStates> states, Map<?, ?> parameters) throws Exception;
}
