// Stand-in repository: the in-memory outermost package (IInternalMDFOutermostPackage) holding the objects of one metamodel, with its stored states.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.jmi.model.Classifier;
import javax.jmi.model.MofClass;
import javax.jmi.model.XmiReader;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefPackage;

import aquintos.authentication.DefaultLogin;
import aquintos.authentication.ILogin;
import aquintos.core.mm.container.AbstractMDFModelChange;
import aquintos.core.mm.container.IModelChangeVisitor;
import aquintos.core.mm.container.MDFAttributeChange;
import aquintos.core.mm.container.MDFBranchChange;
import aquintos.core.mm.container.MDFContainerChange;
import aquintos.core.mm.container.MDFContextMappingChange;
import aquintos.core.mm.container.MDFCreateChange;
import aquintos.core.mm.container.MDFDeleteChange;
import aquintos.core.mm.container.MDFObjectFlagChange;
import aquintos.core.mm.container.MDFRelationChange;
import aquintos.core.mm.container.MDFRootDeleteChange;
import aquintos.core.mm.container.MContainerInstance;
import aquintos.core.mm.container.MContainerType;
import aquintos.mdf.AbstractMDFObjectProxy;
import aquintos.mdf.IMDFModelAccess;
import aquintos.mdf.IModelAccessSupportKnowledge;
import aquintos.mdf.MDFObjectProxy;
import aquintos.mdf.dblayer.IDynamicLoadService;
import aquintos.mdf.dblayer.NullDynamicLoadService;
import aquintos.mdf.exception.MDFUnkownClassException;
import aquintos.mdf.filesupport.IMDFFileManager;
import aquintos.mdf.modification.ModifiableState;
import aquintos.mdf.scope.IMDFScopeHandler;
import aquintos.mmregistry.IMetamodelIdentifier;
import aquintos.utilities.collections.AbstractMultiValueMap;
import aquintos.utilities.collections.MultiValueSetMap;
import aquintos.utilities.concurrent.ICallable;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.UUIDFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.elredor.generalStore.model.IModelContext;
import com.elredor.generalStore.model.MDFIncorrectSerializationException;
import com.elredor.generalStore.model.authority.IAuthorityProvider;

import ru.novosoft.mdf.ext.IAccessFilter;
import ru.novosoft.mdf.ext.IIgnoreCheckInStatesAndLocksResult;
import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFBaseObject;
import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFObjectWrapper;
import ru.novosoft.mdf.ext.event.MDFFeatureEvent;
import ru.novosoft.mdf.ext.event.MDFFeatureListener;
import ru.novosoft.mdf.ext.event.MDFSummarizableFeatureListener;
import ru.novosoft.mdf.impl.IIgnoreLockAndCheckoutStatesService;
import ru.novosoft.mdf.impl.RunStates;

import standin.Meta.MetaClass;
import standin.Meta.MetaEnd;
import standin.Meta.MetaPackage;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.serialization.DefaultSerializedModelInfoChecker;
import vi.mdf.nodsl.modeling.internal.serialization.SerializationConfiguration;
import vi.mdf.nodsl.modeling.richtext.IMDFRichTextCreator;
import vi.mdf.nodsl.modeling.util.scope.MDFClientScopeHandler;
import vi.mdf.nodsl.modeling.util.scope.MDFServerScopeHandler;

/**
 * The outermost package of an in-memory repository of one {@link MetaModel}: its objects by UUID and XMI id, the
 * class proxies, branch names, context replacements, reusable containers, listeners, and every state the callers
 * switch or read, stored as a {@link State} (each {@code execWith...}/{@code run...} sets its states while the
 * callable runs or until the returned {@link MDFAutoCloseable} is closed, then restores them). {@link #getDB()}
 * answers its data store view with the stored knowledge flags; the scope handler is the plug-in's own
 * {@link MDFClientScopeHandler} (or its {@link MDFServerScopeHandler} after {@link #useServerScopeHandler()}). The states
 * are kept per repository, not per thread.
 */
public final class MemRepository implements IInternalMDFOutermostPackage, IIgnoreLockAndCheckoutStatesService {

	/** The stored states of a repository. Only NAMESPACE_SUPPORT is on at the start. */
	public enum State {
		NAMESPACE_SUPPORT,
		DELAYED_CHECKOUT,
		RIGHTS_MANAGEMENT_ACTIVE,
		RIGHTS_MANAGEMENT_INITIALLY_ENABLED,
		AUTHORITY_MANAGEMENT_DISABLED,
		CHECK_ACCESS_DISABLED,
		VISIBLE_OBJECTS_FILTER,
		REUSABLE_CONTAINER_SUPPORT,
		TEMPORARY_OUTERMOST,
		UUIDS_DISABLED,
		UNDOABLE,
		CHECK_LOCK_STATE,
		RICHTEXT_DB_CHECKPOINT_DISABLED,
		TRUSTED_MODEL_CHANGE,
		IGNORE_CHECKIN_STATES_AND_LOCKS,
		TRANSACTIONAL,
		MODEL_LOADING,
		FIXING_REVISION_BRANCH_FOR_NON_VERSION_OBJECTS,
		DYNAMIC_LOAD_DISABLED,
		DYNAMIC_LOAD_DISABLED_FOR_ALL_THREADS,
		SYNC_CONTAINERS_DISABLED,
		MODEL_CHANGE_STRATEGIES_DISABLED,
		STRUCTURED_SYNC_CHECK_DISABLED,
		CHANGE_DOCUMENTATION_DISABLED,
		DEFAULT_VALUE_SERVICES_DISABLED,
		MERGING,
		FLUSHING_RICH_TEXTS_DISABLED,
		RELOADING_RICH_TEXTS_DISABLED,
		DEFAULT_MARKER_SETTING_DISABLED,
		CHANGED_MARKER_SETTING_DISABLED
	}

	private static final String PLUGIN_ID = "standin";

	private final MetaModel _metaModel;
	private final MemBridge _bridge;
	private final Map<MetaClass, MemClass> _classes = new LinkedHashMap<>();
	private final Map<MetaPackage, PackageView> _packageViews = new LinkedHashMap<>();
	private final Set<MemObject> _objects = new LinkedHashSet<>();
	private final Map<String, MemObject> _byUUID = new HashMap<>();
	private final Map<String, MemObject> _byXmiId = new HashMap<>();
	private final EnumSet<State> _states = EnumSet.of(State.NAMESPACE_SUPPORT);
	private final Store _store = new Store();
	private final Map<String, String> _branchNames = new LinkedHashMap<>();
	private final MultiValueSetMap<String, String> _contextReplacements = new MultiValueSetMap<>();
	private final List<MContainerType<?>> _reusableContainers = new ArrayList<>();
	private final List<MContainerInstance<?>> _reusedContainers = new ArrayList<>();
	private final List<MDFFeatureListener> _listeners = new ArrayList<>();
	private final Map<String, IModelChangeVisitor<Object>> _deltas = new LinkedHashMap<>();
	/** Changes held back during an operation for the deltas that want no intermediate events. */
	private final List<Runnable> _heldChanges = new ArrayList<>();
	/** Feature events held back during an operation for the summarizable listeners, per listener in order. */
	private final Map<MDFSummarizableFeatureListener, List<MDFFeatureEvent>> _heldEvents = new LinkedHashMap<>();
	/** Removed objects by their last XMI id (the data store still knows whether they were new). */
	private final Map<String, MemObject> _removedByXmiId = new HashMap<>();
	private final AccessFilters _accessFilters = new AccessFilters();
	private EVENT_POLICY _eventPolicy;
	private long _nextNumericId;
	private int _undoFlags;
	private int _operationDepth;
	private IMDFFileManager _fileManager;
	private IMDFRichTextCreator _richTextCreator;
	private File _richTextWorkspaceDirectory;
	private IAuthorityProvider<?, ?, ?> _authorityProvider;
	private IgnoreResult _ignoreResult;
	private IMDFScopeHandler _scopeHandler;

	/** A new, empty repository of the metamodel. */
	public MemRepository(MetaModel metaModel) {
		_metaModel = metaModel;
		for (MetaClass metaClass : metaModel.getClasses()) {
			_classes.put(metaClass, new MemClass(this, metaClass));
		}
		for (MetaPackage metaPackage : metaModel.getAllPackages()) {
			_packageViews.put(metaPackage, new PackageView(metaPackage));
		}
		_bridge = new MemBridge(this);
	}

	public MetaModel getMetaModel() {
		return _metaModel;
	}

	// objects

	/** Creates an object of the named class (qualified or simple name), a root until it is linked to a parent. */
	public MDFObject create(String className) {
		MetaClass metaClass = _metaModel.getMetaClass(className);
		if (metaClass == null) {
			throw new IllegalArgumentException("unknown class " + className + " in " + _metaModel);
		}
		return memClass(metaClass).createInstance();
	}

	MemClass memClass(MetaClass metaClass) {
		MemClass memClass = _classes.get(metaClass);
		if (memClass == null) {
			throw new IllegalArgumentException(metaClass + " is no class of " + _metaModel);
		}
		return memClass;
	}

	RefPackage refPackage(MetaPackage metaPackage) {
		return _packageViews.get(metaPackage);
	}

	/**
	 * Places a reuse of a version object (a container root) below the parent at the named composite reference (parent
	 * null: as a root): copies of it and the objects below it with the same object UUIDs, in new instances of their
	 * container types (see {@link MemContainer}).
	 */
	public MDFObject reuse(MDFObject artifact, MDFObject parent, String role) {
		MemObject object = MemObject.of(artifact);
		MemObject parentObject = MemObject.of(parent);
		MetaEnd end = parentObject == null ? null : parentObject.getMetaClass().reference(role).getReferencedEnd();
		return object.reuse(parentObject, end).face();
	}

	/** The objects that are not removed, in creation order. */
	Collection<MemObject> objects() {
		return new ArrayList<>(_objects);
	}

	List<MDFFeatureListener> listeners() {
		return _listeners;
	}

	void register(MemObject object) {
		_objects.add(object);
		_byUUID.put(object.getUUID(), object);
		_byXmiId.put(object.getXMIID(), object);
	}

	void unregister(MemObject object) {
		_objects.remove(object);
		_byUUID.remove(object.getUUID(), object);
		_byXmiId.remove(object.getXMIID(), object);
		if (object.getXMIID() != null) {
			_removedByXmiId.put(object.getXMIID(), object);
		}
	}

	void rekeyUUID(MemObject object, String oldUUID) {
		if (!_objects.contains(object)) {
			return;
		}
		_byUUID.remove(oldUUID, object);
		_byUUID.put(object.getUUID(), object);
	}

	void rekeyXmiId(MemObject object, String oldXmiId) {
		if (!_objects.contains(object)) {
			return;
		}
		if (oldXmiId != null) {
			_byXmiId.remove(oldXmiId, object);
		}
		if (object.getXMIID() != null) {
			_byXmiId.put(object.getXMIID(), object);
		}
	}

	/** Whether the read and write access flags of the objects count: rights management active and not disabled. */
	boolean isRightsEnforced() {
		return is(State.RIGHTS_MANAGEMENT_ACTIVE) && !is(State.AUTHORITY_MANAGEMENT_DISABLED);
	}

	private static List<MDFObject> faces(Collection<MemObject> objects) {
		List<MDFObject> faces = new ArrayList<>();
		for (MemObject object : objects) {
			faces.add(object.face());
		}
		return faces;
	}

	// states

	public boolean is(State state) {
		return _states.contains(state);
	}

	public void set(State state, boolean value) {
		if (value) {
			_states.add(state);
		} else {
			_states.remove(state);
		}
	}

	/** Sets the states to the value until the returned closeable is closed, which restores them. */
	public MDFAutoCloseable execWith(boolean value, State... states) {
		Map<State, Boolean> previous = new EnumMap<>(State.class);
		for (State state : states) {
			previous.put(state, is(state));
			set(state, value);
		}
		return new MDFAutoCloseable() {
			private boolean _closed;

			@Override
			public void close() {
				if (!_closed) {
					_closed = true;
					previous.forEach(MemRepository.this::set);
				}
			}
		};
	}

	private <T, E extends Exception> T runWith(ICallable<T, E> callable, boolean value, State... states) throws E {
		try (MDFAutoCloseable closeable = execWith(value, states)) {
			return callable.call();
		}
	}

	private <T> T callWith(Callable<T> callable, boolean value, State... states) throws Exception {
		try (MDFAutoCloseable closeable = execWith(value, states)) {
			return callable.call();
		}
	}

	/** Sets IGNORE_CHECKIN_STATES_AND_LOCKS with a fresh result until the closeable is closed. */
	public MDFAutoCloseable execWithIgnoreCheckInStatesAndLocks() {
		IgnoreResult previous = _ignoreResult;
		_ignoreResult = new IgnoreResult();
		MDFAutoCloseable state = execWith(true, State.IGNORE_CHECKIN_STATES_AND_LOCKS);
		return () -> {
			state.close();
			_ignoreResult = previous;
		};
	}

	public int getOperationDepth() {
		return _operationDepth;
	}

	public Collection<IAccessFilter> getAccessFilters() {
		return Collections.unmodifiableList(_accessFilters._filters);
	}

	public Map<String, IModelChangeVisitor<Object>> getRegisteredDeltas() {
		return Collections.unmodifiableMap(_deltas);
	}

	/** The context id of this repository (see getDB().getContext()); a new UUID at the start. */
	public void setContextId(String contextId) {
		_store._contextId = contextId;
	}

	public void setFileManager(IMDFFileManager fileManager) {
		_fileManager = fileManager;
	}

	public void setMDFRichTextCreator(IMDFRichTextCreator richTextCreator) {
		_richTextCreator = richTextCreator;
	}

	public void setRichTextWorkspaceDirectory(File directory) {
		_richTextWorkspaceDirectory = directory;
	}

	public void setAuthorityProvider(IAuthorityProvider<?, ?, ?> authorityProvider) {
		_authorityProvider = authorityProvider;
	}

	// IOutermostPackage, MDFOutermostPackage: model information

	@Override
	public MDFObject getElementByUUID(String uuid) {
		MemObject object = uuid == null ? null : _byUUID.get(uuid);
		return object == null ? null : object.face();
	}

	@Override
	public String getMetaModelName() {
		return _metaModel.getName();
	}

	@Override
	public String getMetaModelVersion() {
		return _metaModel.getVersion();
	}

	@Override
	public MemBridge getModelBridge() {
		return _bridge;
	}

	@Override
	public String mdfGetModelName() {
		return _metaModel.getName();
	}

	@Override
	public String mdfGetModelVersion() {
		return _metaModel.getVersion();
	}

	@Override
	public String mdfGetMetaModelJavaPkgPrefix() {
		return _metaModel.getJavaPackagePrefix();
	}

	@Override
	public boolean hasNamespaceSupport() {
		return is(State.NAMESPACE_SUPPORT);
	}

	@Override
	public boolean supportsFeatureInfo() {
		return true;
	}

	@Override
	public boolean isDelayedCheckout() {
		return is(State.DELAYED_CHECKOUT);
	}

	@Override
	public boolean isRightsManagementActive() {
		return is(State.RIGHTS_MANAGEMENT_ACTIVE);
	}

	@Override
	public boolean isSyncContainers() {
		return !is(State.SYNC_CONTAINERS_DISABLED);
	}

	@Override
	public Collection<RefPackage> refGetAllPackages() {
		List<RefPackage> packages = new ArrayList<>();
		for (MetaPackage metaPackage : _metaModel.getPackages()) {
			packages.add(_packageViews.get(metaPackage));
		}
		return packages;
	}

	@Override
	public XmiReader getXMIReader() {
		return _metaModel;
	}

	@Override
	public MemBridge getBridge() {
		return _bridge;
	}

	@Override
	public Store getDB() {
		return _store;
	}

	@Override
	public IMDFFileManager getFileManager() {
		return _fileManager;
	}

	@Override
	public IMDFRichTextCreator getMDFRichTextCreator() {
		return _richTextCreator;
	}

	/** The directory set, else (as every repository of the platform has one) a new temporary directory of its own. */
	@Override
	public synchronized File getRichTextWorkspaceDirectory() {
		if (_richTextWorkspaceDirectory == null) {
			try {
				_richTextWorkspaceDirectory = Files.createTempDirectory("standin-richtext").toFile();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return _richTextWorkspaceDirectory;
	}

	/** The plug-in's own client scope handler, made on first use. */
	@Override
	public synchronized IMDFScopeHandler getMdfScopeHandler() {
		if (_scopeHandler == null) {
			_scopeHandler = new MDFClientScopeHandler(this);
		}
		return _scopeHandler;
	}

	/** Whether a new object is in scope: no client scope is active, or new artifacts are added to the active one. */
	synchronized boolean isNewObjectInScope() {
		if (!(_scopeHandler instanceof MDFClientScopeHandler)) {
			return true;
		}
		MDFClientScopeHandler handler = (MDFClientScopeHandler) _scopeHandler;
		return handler.getActiveScopeUUID() == null || handler.isAddingNewArtifactsToScope();
	}

	/** Makes the plug-in's own server scope handler this repository's scope handler, as for a server-side package. */
	public synchronized MDFServerScopeHandler useServerScopeHandler() {
		MDFServerScopeHandler handler = new MDFServerScopeHandler(this);
		_scopeHandler = handler;
		return handler;
	}

	// meta objects

	private Object classFace(MetaClass metaClass) {
		return memClass(metaClass).face();
	}

	/** The class proxy for a class proxy interface (or instance interface) of the metamodel; null for null. */
	@Override
	public MDFBaseObject getMetaObject(Class<?> classClass) {
		if (classClass == null) {
			return null;
		}
		MetaClass metaClass = _metaModel.getMetaClassByInterface(classClass);
		if (metaClass == null) {
			throw new MDFUnkownClassException();
		}
		return (MDFBaseObject) classFace(metaClass);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends MDFObject> MDFClass<T> getMetaObjectProxy(Class<? extends MDFClass<T>> classClass) {
		MetaClass metaClass = _metaModel.getMetaClassByClassClass(classClass);
		if (metaClass == null) {
			throw new MDFUnkownClassException();
		}
		return (MDFClass<T>) classFace(metaClass);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends MDFObject> MDFClass<T> getMetaObjectProxyFromInterface(Class<T> interfaceClass) {
		MetaClass metaClass = _metaModel.getMetaClassByInstanceInterface(interfaceClass);
		if (metaClass == null) {
			throw new MDFUnkownClassException();
		}
		return (MDFClass<T>) classFace(metaClass);
	}

	@Override
	public <T extends MDFObject> T create(Class<T> interfaceClass) {
		MetaClass metaClass = _metaModel.getMetaClassByInstanceInterface(interfaceClass);
		if (metaClass == null) {
			throw new MDFUnkownClassException();
		}
		return interfaceClass.cast(memClass(metaClass).createInstance());
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class getClassClass(MofClass metaClass) {
		if (!(metaClass instanceof MetaClass) || ((MetaClass) metaClass).getMetaModel() != _metaModel) {
			throw new IllegalArgumentException(metaClass + " is no class of " + _metaModel);
		}
		return ((MetaClass) metaClass).getClassClass();
	}

	@Override
	public MDFBaseObject getMetaObject(Classifier metaClass) {
		if (metaClass instanceof MetaClass && _classes.containsKey(metaClass)) {
			return (MDFBaseObject) classFace((MetaClass) metaClass);
		}
		return null;
	}

	// objects

	/** The first root object (no composite parent) in creation order, or null. */
	@Override
	public MDFObject getRoot() {
		for (MemObject object : _objects) {
			if (object._parent == null) {
				return object.face();
			}
		}
		return null;
	}

	@Override
	public Set<MDFObject> getRoots() {
		Set<MDFObject> roots = new LinkedHashSet<>();
		for (MemObject object : _objects) {
			if (object._parent == null) {
				roots.add(object.face());
			}
		}
		return roots;
	}

	@Override
	public MDFObject getElementByXmiId(String xmiId) {
		MemObject object = xmiId == null ? null : _byXmiId.get(xmiId);
		return object == null ? null : object.face();
	}

	@Override
	public Map<String, MDFObject> getUUID2MDFObject() {
		Map<String, MDFObject> result = new LinkedHashMap<>();
		for (MemObject object : _objects) {
			result.put(object.getUUID(), object.face());
		}
		return result;
	}

	/** All objects are loaded in the in-memory repository. */
	@Override
	public Map<String, MDFObject> getLoadedUUID2MDFObject() {
		return getUUID2MDFObject();
	}

	/** All objects with the same object (type) UUID, revision and branch as the given UUID (the reuses of that version). */
	@Override
	public Collection<MDFObject> getReusesByUUID(String uuid) {
		ComposedUUID version = ComposedUUIDParser.parseComposedUUID(uuid);
		List<MDFObject> result = new ArrayList<>();
		for (MemObject object : _objects) {
			ComposedUUID other = ComposedUUIDParser.parseComposedUUID(object.getUUID());
			if (other.getObjectUUID().equals(version.getObjectUUID()) && Objects.equals(other.getRevision(), version.getRevision())
					&& Objects.equals(other.getBranchUUID(), version.getBranchUUID())) {
				result.add(object.face());
			}
		}
		return result;
	}

	@Override
	public Collection<MDFObject> mdfGetReadOnlyArtifacts() {
		List<MDFObject> result = new ArrayList<>();
		for (MemObject object : _objects) {
			if (object.isFlag(MemObject.FLAG_READ_ONLY)) {
				result.add(object.face());
			}
		}
		return result;
	}

	/** A letter and digits: ids of new objects start with a letter, stored ones do not (see MDFObjectUtil.isNewObject). */
	@Override
	public String generateXmiId() {
		String xmiId;
		do {
			xmiId = "a" + new BigInteger(UUIDFactory.createUUID().replace("-", ""), 16);
		} while (_byXmiId.containsKey(xmiId));
		return xmiId;
	}

	@Override
	public synchronized long getNextFreeNumericID() {
		return ++_nextNumericId;
	}

	@Override
	public Set<String> getNsURIs() {
		Set<String> nsURIs = new LinkedHashSet<>();
		for (MetaPackage metaPackage : _metaModel.getAllPackages()) {
			nsURIs.add(metaPackage.getNsURI());
		}
		return nsURIs;
	}

	@Override
	public long getAllObjectsCount() {
		return _objects.size();
	}

	@Override
	public Collection<MDFObject> getElementsByUUID(Set<String> uuids) {
		List<MDFObject> result = new ArrayList<>();
		for (String uuid : uuids) {
			MDFObject object = getElementByUUID(uuid);
			if (object != null) {
				result.add(object);
			}
		}
		return result;
	}

	@Override
	public Collection<MDFObject> getElementsByXMIID(Set<String> xmiIds) {
		List<MDFObject> result = new ArrayList<>();
		for (String xmiId : xmiIds) {
			MDFObject object = getElementByXmiId(xmiId);
			if (object != null) {
				result.add(object);
			}
		}
		return result;
	}

	@Override
	public Map<String, MDFObject> getLoadedXMIID2MDFObject() {
		Map<String, MDFObject> result = new LinkedHashMap<>();
		for (MemObject object : _objects) {
			result.put(object.getXMIID(), object.face());
		}
		return result;
	}

	@Override
	public MDFObjectProxy createMDFObjectProxy(String xmiId) {
		return new MDFObjectProxy(xmiId);
	}

	// branches and contexts

	@Override
	public String getBranchName(String branchId) {
		return _branchNames.get(branchId);
	}

	@Override
	public Map<String, String> getBranchesUuid2NameMap() {
		return _branchNames;
	}

	@Override
	public void addBranchUuid2Name(String branchId, String branchName) {
		_branchNames.put(branchId, branchName);
		notifyDeltas(null, new MDFBranchChange<>(null, branchId, branchName));
	}

	@Override
	public IStatus renameBranch(MDFObject versionObject, String newBranchName) {
		String branch = versionObject.mdfGetBranch();
		if (branch == null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, versionObject + " is on no branch");
		}
		_branchNames.put(branch, newBranchName);
		notifyDeltas(versionObject, new MDFBranchChange<>(versionObject, branch, newBranchName));
		return Status.OK_STATUS;
	}

	@Override
	public Collection<String> getContextUUIDReplacements(String originalContextUUID) {
		Set<String> replacements = _contextReplacements.get(originalContextUUID);
		return replacements == null ? Collections.emptySet() : Collections.unmodifiableSet(replacements);
	}

	@Override
	public Collection<String> getOriginalContextUUIDsHavingReplacements() {
		return Collections.unmodifiableSet(_contextReplacements.keySet());
	}

	@Override
	public AbstractMultiValueMap<String, String, Set<String>> getContextUUIDReplacementsMap() {
		return _contextReplacements;
	}

	@Override
	public void addContextUUIDReplacementFor(String originalContextUUID, String replacementContextUUID) {
		_contextReplacements.put(originalContextUUID, replacementContextUUID);
		notifyDeltas(null, new MDFContextMappingChange<>(null, originalContextUUID, replacementContextUUID));
	}

	// reusable containers

	@Override
	public boolean hasReusableContainerSupport() {
		return is(State.REUSABLE_CONTAINER_SUPPORT);
	}

	@Override
	public Collection<MContainerType<?>> getReusableContainer() {
		return Collections.unmodifiableList(_reusableContainers);
	}

	@Override
	public MContainerType<?> getReusableContainerByUUID(String versionId) {
		for (MContainerType<?> type : _reusableContainers) {
			if (versionId.equals(type.getUUID()) || versionId.equals(ComposedUUIDParser.extractVersionID(type.getUUID()))) {
				return type;
			}
		}
		return null;
	}

	/** Registers the type and its instances. */
	@Override
	public void addReusableContainer(MContainerType<?> containerType) {
		if (!_reusableContainers.contains(containerType)) {
			_reusableContainers.add(containerType);
		}
		for (MContainerInstance<?> instance : containerType.mdfGetInstances()) {
			addReusedContainer(instance);
		}
	}

	@Override
	public void removeReusableContainer(MContainerType<?> containerType) {
		_reusableContainers.remove(containerType);
	}

	@Override
	public Collection<MContainerInstance<?>> getReusedContainers() {
		return Collections.unmodifiableList(_reusedContainers);
	}

	@Override
	public MContainerInstance<?> getReusedContainerByUUID(String contextUUID) {
		for (MContainerInstance<?> instance : _reusedContainers) {
			if (instance.getUUID().equals(contextUUID)) {
				return instance;
			}
		}
		return null;
	}

	@Override
	public void addReusedContainer(MContainerInstance<?> containerInstance) {
		if (!_reusedContainers.contains(containerInstance)) {
			_reusedContainers.add(containerInstance);
		}
	}

	@Override
	public void removeReusedContainer(MContainerInstance<?> containerInstance) {
		_reusedContainers.remove(containerInstance);
	}

	// events and execution

	@Override
	public EVENT_POLICY getEventPolicy() {
		return _eventPolicy;
	}

	@Override
	public void setEventPolicy(EVENT_POLICY eventPolicy) {
		_eventPolicy = eventPolicy;
	}

	@Override
	public void addMDFFeatureListener(MDFFeatureListener listener) {
		if (!_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	@Override
	public void removeMDFFeatureListener(MDFFeatureListener listener) {
		_listeners.remove(listener);
	}

	@Override
	public void registerDelta(String purposeId, IModelChangeVisitor<Object> visitor, boolean flag) {
		IModelChangeVisitor<Object> previous = _deltas.put(purposeId, visitor);
		if (previous != null && previous != visitor) {
			previous.deregistered(this);
		}
		visitor.registered(this);
	}

	@Override
	public void deregisterDelta(String purposeId, boolean flag) {
		IModelChangeVisitor<Object> visitor = _deltas.remove(purposeId);
		if (visitor != null) {
			visitor.deregistered(this);
		}
	}

	/**
	 * Tells the registered deltas of a change (trigger: the changed object, null for changes of the repository). The
	 * change is marked as caused by merging while MERGING is set and as made with disabled access checks while these are
	 * off. During an operation, a delta that wants no intermediate events gets it when the outermost operation finishes.
	 * The event policy concerns the feature listeners only.
	 */
	void notifyDeltas(Object trigger, AbstractMDFModelChange<Object> change) {
		change._causedByMerging = is(State.MERGING);
		change._disabledCheckAccess = !isCheckAccess();
		for (IModelChangeVisitor<Object> visitor : new ArrayList<>(_deltas.values())) {
			if (_operationDepth > 0 && !visitor.notifyForIntermediateEvents()) {
				_heldChanges.add(() -> {
					if (_deltas.containsValue(visitor)) {
						dispatch(visitor, trigger, change);
					}
				});
			} else {
				dispatch(visitor, trigger, change);
			}
		}
	}

	private static void dispatch(IModelChangeVisitor<Object> visitor, Object trigger, AbstractMDFModelChange<Object> change) {
		if (change instanceof MDFCreateChange) {
			visitor.handleCreate(trigger, (MDFCreateChange<Object>) change);
		} else if (change instanceof MDFDeleteChange) {
			visitor.handleDelete(trigger, (MDFDeleteChange<Object>) change);
		} else if (change instanceof MDFRootDeleteChange) {
			visitor.handleRootDelete(trigger, (MDFRootDeleteChange<Object>) change);
		} else if (change instanceof MDFAttributeChange) {
			visitor.handleAttributeChange(trigger, (MDFAttributeChange<Object>) change);
		} else if (change instanceof MDFRelationChange) {
			visitor.handleRelationChange(trigger, (MDFRelationChange<Object>) change);
		} else if (change instanceof MDFBranchChange) {
			visitor.handleBranch(trigger, (MDFBranchChange<Object>) change);
		} else if (change instanceof MDFContextMappingChange) {
			visitor.handeContextMapping(trigger, (MDFContextMappingChange<Object>) change);
		} else if (change instanceof MDFObjectFlagChange) {
			visitor.handleObjectFlagChange(trigger, (MDFObjectFlagChange<Object>) change);
		} else if (change instanceof MDFContainerChange) {
			visitor.handleContainerChange(trigger, (MDFContainerChange<Object>) change);
		}
	}

	@Override
	public Object runWithStates(Callable<?> callable, List<RunStates> states, Map<?, ?> parameters) throws Exception {
		List<State> toSet = new ArrayList<>();
		for (RunStates runState : states) {
			switch (runState) {
				case TRANSACTIONAL:
					toSet.add(State.TRANSACTIONAL);
					break;
				case DISABLED_DYNAMIC_LOAD:
					toSet.add(State.DYNAMIC_LOAD_DISABLED);
					break;
				case AUTHORITY_MANAGMENT_DISABLED:
					toSet.add(State.AUTHORITY_MANAGEMENT_DISABLED);
					break;
				default:
					throw new IllegalArgumentException("unknown run state " + runState);
			}
		}
		return callWith(callable, true, toSet.toArray(new State[0]));
	}

	// IInternalMDFOutermostPackage

	/** The repository is written and read by {@link MemSerializer}. */
	@Override
	public boolean supportsSerialization() {
		return true;
	}

	@Override
	public boolean supportsReferenceIterator() {
		return true;
	}

	@Override
	public boolean isTemporaryOutermost() {
		return is(State.TEMPORARY_OUTERMOST);
	}

	@Override
	public boolean areUUIDsDisabled() {
		return is(State.UUIDS_DISABLED);
	}

	@Override
	public void disableUUIDs() {
		set(State.UUIDS_DISABLED, true);
	}

	/** Writes the objects in the stand-in's own format, see {@link MemSerializer}. */
	@Override
	public void writeModel(ObjectOutputStream out, SerializationConfiguration configuration) throws IOException {
		MemSerializer.write(this, out, configuration);
	}

	/** Reads objects written by {@link #writeModel} into this repository, see {@link MemSerializer}. */
	@Override
	public void readModel(ObjectInputStream in, DefaultSerializedModelInfoChecker modelInfoChecker)
			throws IOException, ClassNotFoundException, MDFIncorrectSerializationException {
		MemSerializer.read(this, in, modelInfoChecker);
	}

	@Override
	public void readModel(ObjectInputStream in, DefaultSerializedModelInfoChecker modelInfoChecker,
			SerializationConfiguration configuration, IProgressMonitor monitor)
			throws IOException, ClassNotFoundException, MDFIncorrectSerializationException {
		MemSerializer.read(this, in, modelInfoChecker);
	}

	@Override
	public boolean isUndoable() {
		return is(State.UNDOABLE);
	}

	@Override
	public void setUndoable(boolean undoable) {
		set(State.UNDOABLE, undoable);
	}

	@Override
	public int getObjectStatusFlagConsideredForUndo() {
		return _undoFlags;
	}

	@Override
	public void setObjectStatusFlagConsideredForUndo(int flags) {
		_undoFlags = flags;
	}

	@Override
	public void addObjectStatusFlagConsideredForUndo(int flag) {
		_undoFlags |= flag;
	}

	@Override
	public boolean isCheckLockState() {
		return is(State.CHECK_LOCK_STATE);
	}

	@Override
	public void setCheckLockState(boolean checkLockState) {
		set(State.CHECK_LOCK_STATE, checkLockState);
	}

	/** Checks that every link is known at both ends and every child knows its parent (unless the check is disabled). */
	@Override
	public void checkStructuredSync() {
		if (is(State.STRUCTURED_SYNC_CHECK_DISABLED)) {
			return;
		}
		for (MemObject object : _objects) {
			for (Meta.MetaReference reference : object._metaClass.getAllReferences().values()) {
				MetaEnd end = reference.getReferencedEnd();
				Object value = object.mdfGetValue(reference.getName());
				Collection<?> targets = value instanceof Collection ? (Collection<?>) value
						: value == null ? Collections.emptyList() : Collections.singletonList(value);
				for (Object target : targets) {
					MemObject other = MemObject.of(target);
					if (target instanceof AbstractMDFObjectProxy) {
						continue;
					}
					if (other == null || !_objects.contains(other)) {
						throw new IllegalStateException(object + "." + reference.getName() + " holds an object outside the repository");
					}
					if (end.otherEnd().isComposite() && other._parent != object) {
						throw new IllegalStateException(other + " does not know its parent " + object);
					}
				}
			}
		}
	}

	@Override
	public boolean isRichtextDBCheckpointDisabled() {
		return is(State.RICHTEXT_DB_CHECKPOINT_DISABLED);
	}

	@Override
	public boolean isInTrustedModelChange() {
		return is(State.TRUSTED_MODEL_CHANGE);
	}

	@Override
	public synchronized void operationStarted() {
		_operationDepth++;
	}

	/** The outermost operation hands the held changes to their deltas. */
	@Override
	public synchronized void operationFinished() {
		if (_operationDepth > 0) {
			_operationDepth--;
		}
		while (_operationDepth == 0 && !_heldChanges.isEmpty()) {
			_heldChanges.remove(0).run();
		}
		while (_operationDepth == 0 && !_heldEvents.isEmpty()) {
			MDFSummarizableFeatureListener listener = _heldEvents.keySet().iterator().next();
			List<MDFFeatureEvent> events = _heldEvents.remove(listener);
			if (events.size() > listener.getMaximumAllowedSingleEvents()) {
				listener.summarizedEventsOccured(events.size());
			} else if (listener.supportsProcessingEventLists()) {
				listener.eventsOccured(events);
			} else {
				events.forEach(event -> MemObject.deliver(listener, (MemObject.FeatureEvent) event));
			}
		}
	}

	/**
	 * Holds a feature event for a summarizable listener during an operation; the outermost operation hands them over:
	 * as their number if more than the listener takes singly, else as one list if it processes lists, else one by one.
	 * @return whether the event is held
	 */
	synchronized boolean holdEvent(MDFFeatureListener listener, MDFFeatureEvent event) {
		if (_operationDepth == 0 || !(listener instanceof MDFSummarizableFeatureListener)) {
			return false;
		}
		_heldEvents.computeIfAbsent((MDFSummarizableFeatureListener) listener, l -> new ArrayList<>()).add(event);
		return true;
	}

	/** Clears the in-scope and scope boundary flags of all objects. */
	@Override
	public void internalDeactivateScopeFlagForAllObjects() {
		for (MemObject object : _objects) {
			object.setInScope(false);
			object.setInScopeBoundary(false);
		}
	}

	// authority

	@Override
	public IAuthorityProvider<?, ?, ?> getAuthorityProvider() {
		return _authorityProvider;
	}

	@Override
	public IAccessFilterProvider getAccessFilterProvider() {
		return _accessFilters;
	}

	@Override
	public boolean isCheckAccess() {
		return !is(State.CHECK_ACCESS_DISABLED);
	}

	@Override
	public void disableCheckAccessForAllThreads() {
		set(State.CHECK_ACCESS_DISABLED, true);
	}

	/** Nothing is cached: the access flags of the objects are read when asked. */
	@Override
	public void refreshAuthorityManagement() {
	}

	@Override
	public boolean isRightsManagementInitiallyEnabled() {
		return is(State.RIGHTS_MANAGEMENT_INITIALLY_ENABLED);
	}

	@Override
	public void setRightsManagementInitiallyEnabled(boolean enabled) {
		set(State.RIGHTS_MANAGEMENT_INITIALLY_ENABLED, enabled);
	}

	@Override
	public <T> T runAuthorityManagementDisabled(Callable<T> callable) throws Exception {
		return callWith(callable, true, State.AUTHORITY_MANAGEMENT_DISABLED);
	}

	@Override
	public <T, E extends Exception> T runAuthorityManagementDisabled(ICallable<T, E> callable) throws E {
		return runWith(callable, true, State.AUTHORITY_MANAGEMENT_DISABLED);
	}

	@Override
	public void runAuthorityManagementDisabled(Runnable runnable) {
		try (MDFAutoCloseable closeable = execWith(true, State.AUTHORITY_MANAGEMENT_DISABLED)) {
			runnable.run();
		}
	}

	@Override
	public MDFAutoCloseable execWithAuthorityManagementDisabled() {
		return execWith(true, State.AUTHORITY_MANAGEMENT_DISABLED);
	}

	@Override
	public MDFAutoCloseable execWithAuthorityManagementEnabled() {
		return execWith(false, State.AUTHORITY_MANAGEMENT_DISABLED);
	}

	@Override
	public <T, E extends Exception> T runWithTemporaryEnabledAuthority(ICallable<T, E> callable) throws E {
		return runWith(callable, false, State.AUTHORITY_MANAGEMENT_DISABLED);
	}

	@Override
	public MDFAutoCloseable execWithTemporaryEnabledAuthority() {
		return execWith(false, State.AUTHORITY_MANAGEMENT_DISABLED);
	}

	@Override
	public MDFAutoCloseable execWithVisibleObjectsFilter() {
		return execWith(true, State.VISIBLE_OBJECTS_FILTER);
	}

	@Override
	public boolean isExecWithIgnoreCheckInStatesAndLocks() {
		return is(State.IGNORE_CHECKIN_STATES_AND_LOCKS);
	}

	/** The result collected while IGNORE_CHECKIN_STATES_AND_LOCKS is set, else null. */
	@Override
	public IIgnoreCheckInStatesAndLocksResult getIgnoreCheckInStatesAndLocksResult() {
		return isExecWithIgnoreCheckInStatesAndLocks() ? _ignoreResult : null;
	}

	// execution states

	@Override
	public MDFAutoCloseable execWithDynamicLoadDisabled() {
		return execWith(true, State.DYNAMIC_LOAD_DISABLED);
	}

	@Override
	public MDFAutoCloseable execWithDynamicLoadDisabledForAllThreads() {
		return execWith(true, State.DYNAMIC_LOAD_DISABLED_FOR_ALL_THREADS);
	}

	@Override
	public MDFAutoCloseable execWithDisabledSyncContainers() {
		return execWith(true, State.SYNC_CONTAINERS_DISABLED);
	}

	@Override
	public MDFAutoCloseable execWithDisabledModelChangeStrategies() {
		return execWith(true, State.MODEL_CHANGE_STRATEGIES_DISABLED);
	}

	@Override
	public MDFAutoCloseable execWithDisabledStructuredSyncCheck() {
		return execWith(true, State.STRUCTURED_SYNC_CHECK_DISABLED);
	}

	@Override
	public MDFAutoCloseable execWithChangeDocumentationDisabled() {
		return execWith(true, State.CHANGE_DOCUMENTATION_DISABLED);
	}

	@Override
	public MDFAutoCloseable execWithDisabledDefaultValueServices() {
		return execWith(true, State.DEFAULT_VALUE_SERVICES_DISABLED);
	}

	@Override
	public MDFAutoCloseable execWithIsMerging() {
		return execWith(true, State.MERGING);
	}

	@Override
	public MDFAutoCloseable execWithDisabledFlushingRichTexts() {
		return execWith(true, State.FLUSHING_RICH_TEXTS_DISABLED);
	}

	@Override
	public MDFAutoCloseable execWithDisabledReloadingOfRichTexts() {
		return execWith(true, State.RELOADING_RICH_TEXTS_DISABLED);
	}

	@Override
	public MDFAutoCloseable execWithDisabledDefaultMarkerAttributeSetting() {
		return execWith(true, State.DEFAULT_MARKER_SETTING_DISABLED);
	}

	@Override
	public MDFAutoCloseable execWithDisabledChangedMarkerSetting() {
		return execWith(true, State.CHANGED_MARKER_SETTING_DISABLED);
	}

	@Override
	public <T, E extends Exception> T runDisabledSyncContainers(ICallable<T, E> callable) throws E {
		return runWith(callable, true, State.SYNC_CONTAINERS_DISABLED);
	}

	@Override
	public <T> T runDisabledSyncContainers(Callable<T> callable) throws Exception {
		return callWith(callable, true, State.SYNC_CONTAINERS_DISABLED);
	}

	@Override
	public <T, E extends Exception> T runWithNecessaryStatesForModelLoading(ICallable<T, E> callable) throws E {
		return runWith(callable, true, State.MODEL_LOADING);
	}

	@Override
	public <T, E extends Exception> T runWithFixingRevisionBranch4NonVersionObjects(ICallable<T, E> callable) throws E {
		return runWith(callable, true, State.FIXING_REVISION_BRANCH_FOR_NON_VERSION_OBJECTS);
	}

	@Override
	public String toString() {
		return "MemRepository " + _metaModel.getIdentifier() + " (" + _objects.size() + " objects)";
	}

	/** A package of the metamodel seen from this repository: its class proxies and nested packages. */
	private final class PackageView implements RefPackage {
		private final MetaPackage _package;

		PackageView(MetaPackage metaPackage) {
			_package = metaPackage;
		}

		@Override
		public String getNsURI() {
			return _package.getNsURI();
		}

		@Override
		public Collection<RefClass> refGetAllClasses() {
			List<RefClass> classes = new ArrayList<>();
			for (MetaClass metaClass : _package.getClasses()) {
				classes.add((RefClass) classFace(metaClass));
			}
			return classes;
		}

		@Override
		public Collection<RefPackage> refGetAllPackages() {
			List<RefPackage> packages = new ArrayList<>();
			for (MetaPackage nested : _package.getPackages()) {
				packages.add(_packageViews.get(nested));
			}
			return packages;
		}

		@Override
		public String toString() {
			return "package " + _package.getPath();
		}
	}

	/** The data store view of the repository: its context, login and stored knowledge flags. */
	public final class Store implements IMDFModelAccess<Object, Object>, IModelAccessSupportKnowledge, IModelContext {
		String _contextId = UUIDFactory.createUUID();
		private boolean _offline;
		private boolean _historicVersion;
		private boolean _lockSupport;
		private boolean _revisionSupport;
		private boolean _branchSupport;
		private boolean _dynamicLoadActivated;
		private boolean _partialModelSupportActivated;
		private ILogin _login = new DefaultLogin();
		private IDynamicLoadService _dynamicLoadService = new NullDynamicLoadService();
		private int _subtreeHints;
		private IModelContext _context;

		public void setOffline(boolean offline) {
			_offline = offline;
		}

		public void setHistoricVersion(boolean historicVersion) {
			_historicVersion = historicVersion;
		}

		public void setLockSupport(boolean lockSupport) {
			_lockSupport = lockSupport;
		}

		public void setRevisionSupport(boolean revisionSupport) {
			_revisionSupport = revisionSupport;
		}

		public void setBranchSupport(boolean branchSupport) {
			_branchSupport = branchSupport;
		}

		public void setDynamicLoadActivated(boolean activated) {
			_dynamicLoadActivated = activated;
		}

		public void setPartialModelSupportActivated(boolean activated) {
			_partialModelSupportActivated = activated;
		}

		public void setLoginInfo(ILogin login) {
			_login = login;
		}

		public void setDynamicLoadService(IDynamicLoadService dynamicLoadService) {
			_dynamicLoadService = dynamicLoadService;
		}

		/** How often a subtree traversal was hinted (the hint itself changes nothing: everything is in memory). */
		public int getSubtreeHints() {
			return _subtreeHints;
		}

		@Override
		public boolean isInOfflineMode() {
			return _offline;
		}

		@Override
		public boolean isCurrentVersionHistoricVersion() {
			return _historicVersion;
		}

		@Override
		public boolean isLockedByCurrentUser(String xmiid) {
			MemObject object = _byXmiId.get(xmiid);
			return object != null && object.refIsLockedByCurrentUser();
		}

		/** Also answered for removed objects: whether they were new when removed. */
		@Override
		public boolean isNewObject(String xmiid) {
			MemObject object = _byXmiId.containsKey(xmiid) ? _byXmiId.get(xmiid) : _removedByXmiId.get(xmiid);
			return object != null && object.refIsNewObject();
		}

		/** The model context the platform gives this store (null: the store itself, with its context id). */
		public void setContext(IModelContext context) {
			_context = context;
		}

		@Override
		public IModelContext getContext() {
			return _context != null ? _context : this;
		}

		@Override
		public ILogin getLoginInfo() {
			return _login;
		}

		@Override
		public IModelAccessSupportKnowledge getDatabaseSupportKnowledge() {
			return this;
		}

		@Override
		public IDynamicLoadService getDynamicLoadService() {
			return _dynamicLoadService;
		}

		@Override
		public void hintSubtreeTraverse(MDFObject root) {
			_subtreeHints++;
		}

		@Override
		public boolean hasLockSupport() {
			return _lockSupport;
		}

		@Override
		public boolean hasRevisionSupport() {
			return _revisionSupport;
		}

		@Override
		public boolean hasBranchSupport() {
			return _branchSupport;
		}

		@Override
		public boolean isDynamicLoadActivated() {
			return _dynamicLoadActivated;
		}

		@Override
		public boolean isPartialModelSupportActivated() {
			return _partialModelSupportActivated;
		}

		@Override
		public String getId() {
			return _contextId;
		}

		@Override
		public IMetamodelIdentifier getMetamodelIdentifier() {
			return _metaModel.getIdentifier();
		}
	}

	/** The registered access filters. */
	private static final class AccessFilters implements IAccessFilterProvider {
		final List<IAccessFilter> _filters = new ArrayList<>();

		@Override
		public void registerFilter(IAccessFilter filter) {
			if (!_filters.contains(filter)) {
				_filters.add(filter);
			}
		}

		@Override
		public void deregisterFilter(IAccessFilter filter) {
			_filters.remove(filter);
		}
	}

	/** The missing states collected while check-in states and locks are ignored. */
	private static final class IgnoreResult implements IIgnoreCheckInStatesAndLocksResult {
		private final Map<MDFObjectWrapper, EnumSet<ModifiableState>> _missing = new LinkedHashMap<>();

		@Override
		public Map<MDFObjectWrapper, EnumSet<ModifiableState>> getMissingArtefactsStates() {
			return _missing;
		}

		@Override
		public void putMissingArtefactState(MDFObjectWrapper wrapper, ModifiableState missingState) {
			_missing.computeIfAbsent(wrapper, w -> EnumSet.noneOf(ModifiableState.class)).add(missingState);
		}
	}
}
