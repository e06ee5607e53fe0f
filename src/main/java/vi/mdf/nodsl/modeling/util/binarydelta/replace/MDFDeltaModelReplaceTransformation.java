package vi.mdf.nodsl.modeling.util.binarydelta.replace;

import aquintos.core.mm.container.MContainer;
import aquintos.deltamodel.IDeltamodelTransformation;
import aquintos.deltamodel.data.BinaryModelWrapper;
import aquintos.deltamodel.data.IBinaryModelWrapper;
import aquintos.deltamodel.data.IRevertInfo;
import aquintos.log.Log;
import aquintos.mdf.AbstractMDFObjectProxy;
import aquintos.mdf.modification.ModifiableObjectWrapper;
import aquintos.mdf.modification.ModifiableState;
import aquintos.mm.impl.m2m.rm3.core.IOutermostPackage;
import aquintos.utilities.collections.AbstractMultiValueMap;
import aquintos.utilities.collections.MultiValueSetMap;
import aquintos.utilities.collections.Triple;
import aquintos.utilities.service.IShortTermedServiceUse;
import aquintos.utilities.service.OptionalOSGiServiceUse;
import aquintos.utilities.status.ResultStatus;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.UUIDFactory;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.ext.MDFReuseUnit;
import ru.novosoft.mdf.impl.MDFRelationInfo;

import vi.info.service.IMDFInfoService;
import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;
import vi.mdf.nodsl.modeling.util.MDFLegacyUtilActivator;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltaModelBinaryTransformation;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltaModelBinaryTransformation.RevertEnvironment;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltamodel;
import vi.mdf.nodsl.modeling.util.modification.ModifiableStateUtil;
import vi.status.nodsl.base.IResultStatus;

/**
 * Replaces an artifact of the model by another state of it held as a binary model (e.g. an older revision from the
 * history), through a temporary outermost package. {@link #revertWithoutObject} runs the replacement:
 * <ol>
 * <li>the binary model is reverted into a temporary package of the same metamodel (relations to artifacts outside it
 * become object proxies) and the artifact's counterpart is taken from it ({@link #getBaseObjectOfTempModel});</li>
 * <li>with {@link #isCreateNewContextForTypes()}, each container type of that subtree becomes a new branch (revision
 * "0");</li>
 * <li>its subtree is matched to the artifact's subtree ({@link #matchAndFixContextAndXMIIDsOfSubTree}): each object is
 * handed to {@link #handleChangedSourceObject} with its counterpart, the others get fresh XMI ids and are created;
 * relations to artifacts outside the binary model are kept only where the counterpart had them
 * ({@link #getSourceToExternalRelation}), the others are dropped and handed to {@link #executeReplace};</li>
 * <li>if both are reuse units, they are synchronised ({@link ReuseUnitHelper}); then each object of the temporary
 * package whose UUID the run changed is told to {@link #handleChangedUuid} (its UUID in the binary model, its new
 * one);</li>
 * <li>the parent is attached ({@link #addParentArtifact}) and {@link #executeReplace} runs;</li>
 * <li>the changes are converted into a binary model ({@link #convertTempOutermostToModelWrapper}), which is reverted
 * into the main package; the XMI ids of the created objects are kept ({@link #getAddedObjectXmiids()}).</li>
 * </ol>
 * By default the replacement takes the place of the artifact: matched objects keep the artifact's XMI ids and
 * contexts, objects of the artifact nothing replaced are deleted. Subclasses change that through the hooks.
 * Artifacts that cannot be deleted because they are still in use are posted to the info view
 * ({@link #getMdfInfoViewService()}) and make the result a warning.
 */
public abstract class MDFDeltaModelReplaceTransformation {
	private static final String PLUGIN_ID = "vi.mdf.nodsl.modeling.legacy.util"; //$NON-NLS-1$

	protected MDFOutermostPackage _outermostPackage;

	private IReplaceEnvironment _replaceEnvironment;
	/**
	 * A new set each run, not cleared, so a set returned by getAddedObjectXmiids earlier keeps the
	 * earlier run's ids.
	 */
	private Set<String> _addedObjectXmiids = new LinkedHashSet<String>();
	private final Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> _requiredModifiableStates = new HashMap<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>>();
	private final List<Triple<String, MDFObject, Set<MDFObject>>> _infoViewList = new ArrayList<Triple<String, MDFObject, Set<MDFObject>>>();
	/** Replacement -> source of the objects matched in this run. */
	private final Map<MDFObject, MDFObject> _replacementToSource = new IdentityHashMap<MDFObject, MDFObject>();
	/** The source objects of the matched subtrees. */
	private final Set<MDFObject> _sourceObjects = new LinkedHashSet<MDFObject>();
	/** Replacement -> XMI ids of the artifacts outside the binary model its dropped relations led to. */
	private final MultiValueSetMap<MDFObject, String> _replacementWithExternalRelations = new MultiValueSetMap<MDFObject, String>();
	/** The objects of the main package deleted once the changes are reverted into it. */
	private final List<MDFObject> _objectsToDelete = new ArrayList<MDFObject>();
	private IStatus _convertStatus = Status.OK_STATUS;

	/**
	 * @param outermostPackage
	 *            the package whose artifacts are replaced, the result is reverted into it
	 */
	public MDFDeltaModelReplaceTransformation(MDFOutermostPackage outermostPackage) {
		_outermostPackage = outermostPackage;
	}

	/** @return the main artifact of the package (its first root object), or null if it has none */
	public static MDFObject getRoot(MDFOutermostPackage outermostPackage) {
		return outermostPackage.getRoot();
	}

	/** @return a new XMI id of the target package that neither package uses */
	public static String generateXmiId(MDFOutermostPackage target, MDFOutermostPackage source) {
		String xmiId = target.generateXmiId();
		// Retries until the id is free in the target and, if given, in the source, so ids taken
		// from the temporary package do not collide once reverted into the main package.
		while (target.getElementByXmiId(xmiId) != null || (source != null && source.getElementByXmiId(xmiId) != null)) {
			xmiId = target.generateXmiId();
		}
		return xmiId;
	}

	/** @return the info view service registered in the platform, or null if there is none */
	public static IMDFInfoService getMdfInfoViewService() {
		MDFLegacyUtilActivator activator = MDFLegacyUtilActivator.getDefault();
		// With no activator, bundle or context (the plug-in not started) there is no service.
		if (activator == null || activator.getBundle() == null || activator.getBundle().getBundleContext() == null) {
			return null;
		}
		try (IShortTermedServiceUse<IMDFInfoService> use = new OptionalOSGiServiceUse<IMDFInfoService>(
				activator.getBundle().getBundleContext(), IMDFInfoService.class)) {
			return use.getService();
		} catch (Exception e) {
			// A failure getting the service counts as no service.
			Log.logException("Unable to get the info view service", e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * The environment of the next runs. null (the default) saves the result in the main package; an environment that
	 * replaces in the temporary package or is a compare environment leaves the main package as it is.
	 */
	public void setReplaceEnvironment(IReplaceEnvironment replaceEnvironment) {
		_replaceEnvironment = replaceEnvironment;
	}

	/**
	 * Replaces the artifact by its state in the binary model of the revert info (see the class comment).
	 *
	 * @param historyArtifact
	 *            the artifact (its UUID is looked up in the binary model)
	 * @return OK (WARNING if artifacts could not be deleted) with the artifact that took the place of the history
	 *         artifact in the main package (in the temporary package if the environment does not save the changes);
	 *         an error if the binary model cannot be reverted, does not hold the artifact or the result cannot be
	 *         converted or reverted
	 */
	public IResultStatus<Object> revertWithoutObject(IProgressMonitor monitor, IRevertInfo revertInfo,
			MDFObject historyArtifact) {
		IProgressMonitor progress = monitor != null ? monitor : new NullProgressMonitor();
		// All per-run state is reset first, so the getters always describe the last run only.
		_addedObjectXmiids = new LinkedHashSet<String>();
		_requiredModifiableStates.clear();
		_infoViewList.clear();
		_replacementToSource.clear();
		_sourceObjects.clear();
		_replacementWithExternalRelations.clear();
		_objectsToDelete.clear();
		_convertStatus = Status.OK_STATUS;
		IBinaryModelWrapper history = revertInfo == null ? null : revertInfo.getBinaryModelWrapper();
		// The error is returned before the progress begins.
		if (history == null || historyArtifact == null) {
			return ResultStatus.createError(Messages.getString("MDFDeltaModelReplaceTransformation_noHistoryModel", //$NON-NLS-1$
					getNameOfTransformation()));
		}
		// Three units: the history revert, the match and replace, and the revert into the main
		// package.
		progress.beginTask(getNameOfTransformation(), 3);
		try {
			// the history in a temporary package
			MDFOutermostPackage tempOutermost = createTempOutermostPackage(_outermostPackage);
			MDFDeltaModelBinaryTransformation transformation = new MDFDeltaModelBinaryTransformation();
			RevertEnvironment tempEnvironment = RevertEnvironment.createDefaultRevertEnvironment();
			// With lazy loading, relations to artifacts outside the history become proxies instead
			// of being dropped. removeExternalRelations works on those proxies.
			tempEnvironment.setEnabledLazyLoading(true);
			IStatus status = transformation.revert(null, history, tempOutermost, tempEnvironment);
			if (!status.isOK()) {
				return ResultStatus.createResultStatus(status);
			}
			progress.worked(1);
			MDFObject baseObjectInTempModel = getBaseObjectOfTempModel(tempOutermost, historyArtifact);
			if (baseObjectInTempModel == null) {
				return ResultStatus.createError(Messages.getString(
						"MDFDeltaModelReplaceTransformation_artifactNotInHistory", //$NON-NLS-1$
						getNameOfTransformation(), historyArtifact.getUUID()));
			}
			// Recorded right after the history revert, before branches, contexts and sequences
			// change them, for the comparison after the match.
			Map<MDFObject, String> originalUuids = new LinkedHashMap<MDFObject, String>();
			for (MDFObject object : tempOutermost.getUUID2MDFObject().values()) {
				originalUuids.put(object, object.getUUID());
			}

			// the subtree matched to the artifact
			MDFDeltamodel delta = new MDFDeltamodel();
			// Computed from the main package before anything in the run changes.
			MultiValueSetMap<String, IDeltamodelTransformation.OpenAssociationInfo> sourceToExternalRelation =
					getSourceToExternalRelation(historyArtifact);
			// Branches are set before matching, so the match sees the new UUIDs and may need its
			// fallback lookups.
			if (isCreateNewContextForTypes()) {
				createNewBranches(baseObjectInTempModel);
			}
			matchAndFixContextAndXMIIDsOfSubTree(historyArtifact, baseObjectInTempModel, sourceToExternalRelation, delta,
					_requiredModifiableStates, true);
			if (historyArtifact instanceof MDFReuseUnit && baseObjectInTempModel instanceof MDFReuseUnit) {
				new ReuseUnitHelper(this).handleReuseUnitTree((MDFReuseUnit) historyArtifact, sourceToExternalRelation,
						(MDFReuseUnit) baseObjectInTempModel, delta, _infoViewList, _requiredModifiableStates, true);
			}
			// Removed objects are not reported, only objects still in the temporary package whose
			// UUID differs.
			for (Map.Entry<MDFObject, String> original : originalUuids.entrySet()) {
				MDFObject object = original.getKey();
				if (!object.refIsRemoved() && !original.getValue().equals(object.getUUID())) {
					handleChangedUuid(original.getValue(), object.getUUID());
				}
			}
			addParentArtifact(delta, tempOutermost, baseObjectInTempModel);
			// Only ERROR or CANCEL stop the run; a WARNING or INFO status goes on.
			status = executeReplace(historyArtifact, sourceToExternalRelation, _replacementWithExternalRelations);
			if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
				return ResultStatus.createResultStatus(status);
			}
			progress.worked(1);

			// the changes into the main package
			BinaryModelWrapper resultModelWrapper = new BinaryModelWrapper();
			// The hook returns nothing, so its outcome comes through _convertStatus. An override
			// that does not call this one leaves it at OK.
			convertTempOutermostToModelWrapper(tempOutermost, transformation, resultModelWrapper, delta);
			if (!_convertStatus.isOK()) {
				return ResultStatus.createResultStatus(_convertStatus);
			}
			// Created objects are listed by UUID in the delta. Their XMI ids were generated free
			// in both packages, so the main package keeps them.
			for (String uuid : delta.getUUIDsOfCreatedObjects()) {
				MDFObject created = tempOutermost.getElementByUUID(uuid);
				if (created != null) {
					_addedObjectXmiids.add(created.getXMIID());
				}
			}
			// The XMI id is taken before the revert, and the result is looked up by it afterwards.
			// A matched root carries the source's XMI id.
			String xmiIdOfResult = baseObjectInTempModel.refIsRemoved() ? null : baseObjectInTempModel.getXMIID();
			// Temporary and compare environments return the object of the temporary package. The
			// revert, the deletions and the info view posting are skipped, but the status still
			// reports the undeletable artifacts.
			if (_replaceEnvironment != null
					&& (_replaceEnvironment.isReplaceInTempOutermost() || _replaceEnvironment.isCompareEnvironment())) {
				return ResultStatus.createResultStatus(infoViewStatus(), tempOutermost.getElementByXmiId(xmiIdOfResult));
			}
			status = transformation.revert(null, resultModelWrapper, _outermostPackage, null);
			if (!status.isOK()) {
				return ResultStatus.createResultStatus(status);
			}
			// Deletion runs only after the revert has succeeded; a failed revert leaves every
			// object in place.
			status = deleteObjectsToDelete();
			if (!status.isOK()) {
				return ResultStatus.createResultStatus(status);
			}
			progress.worked(1);
			// Posted only when the whole run succeeded.
			postToInfoView();
			MDFObject result = xmiIdOfResult == null ? null : _outermostPackage.getElementByXmiId(xmiIdOfResult);
			return ResultStatus.createResultStatus(infoViewStatus(), result);
		} finally {
			progress.done();
		}
	}

	/** @return the XMI ids of the objects the last run created (in the main package) */
	public Set<String> getAddedObjectXmiids() {
		return _addedObjectXmiids;
	}

	/** @return the modifiable states the objects of the main package need for the last run, by context */
	public Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> getRequiredModifiableStates() {
		return _requiredModifiableStates;
	}

	/** @return the artifacts of the last run that could not be deleted: operation, artifact, the artifacts using it */
	public List<Triple<String, MDFObject, Set<MDFObject>>> getInfoViewList() {
		return _infoViewList;
	}

	/**
	 * Matches the replacement's subtree to the source's subtree and fixes contexts and XMI ids: each replacement object
	 * whose counterpart (same UUID, else same UUID without context, else same object UUID) is in the source's subtree
	 * is handed to {@link #handleChangedSourceObject}; each other one gets a fresh XMI id and is created. Objects that
	 * are no container roots take the context of their container root first. Relations of the subtree to artifacts
	 * outside the replacement's package (object proxies) are dropped unless the counterpart has them too.
	 *
	 * @param source
	 *            the artifact (of the main package) to replace
	 * @param replacement
	 *            its replacement (of the temporary package)
	 * @param sourceToExternalRelation
	 *            the relations of the source's subtree to artifacts outside it (by source UUID)
	 * @param delta
	 *            gets the created and changed objects of the temporary package
	 * @param requiredModifiableStates
	 *            gets the modifiable states the main package needs
	 * @param calculateLocalReuseSequenceNumber
	 *            whether container roots get a local reuse sequence of their place
	 */
	public void matchAndFixContextAndXMIIDsOfSubTree(MDFObject source, MDFObject replacement,
			AbstractMultiValueMap<String, IDeltamodelTransformation.OpenAssociationInfo, ? extends Collection<IDeltamodelTransformation.OpenAssociationInfo>> sourceToExternalRelation,
			MDFDeltamodel delta, Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredModifiableStates,
			boolean calculateLocalReuseSequenceNumber) {
		// putIfAbsent lets the first object in parent-first order win when two objects share a
		// key.
		Map<String, MDFObject> sourceByUuid = new HashMap<String, MDFObject>();
		Map<String, MDFObject> sourceByContextlessId = new HashMap<String, MDFObject>();
		Map<String, MDFObject> sourceByObjectUuid = new HashMap<String, MDFObject>();
		for (MDFObject object : subtree(source)) {
			_sourceObjects.add(object);
			ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(object.getUUID());
			sourceByUuid.putIfAbsent(object.getUUID(), object);
			sourceByContextlessId.putIfAbsent(uuid.getContextlessID(), object);
			sourceByObjectUuid.putIfAbsent(uuid.getObjectUUID(), object);
		}
		Set<MDFObject> matchedSources = new HashSet<MDFObject>();
		for (MDFObject object : subtree(replacement)) {
			ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(object.getUUID());
			// The replacement root always matches the source, whatever its UUID.
			MDFObject counterpart = object == replacement ? source : sourceByUuid.get(object.getUUID());
			// Each source object is matched at most once; one already taken falls through to the
			// next lookup.
			if (counterpart == null || matchedSources.contains(counterpart)) {
				counterpart = sourceByContextlessId.get(uuid.getContextlessID());
			}
			if (counterpart == null || matchedSources.contains(counterpart)) {
				counterpart = sourceByObjectUuid.get(uuid.getObjectUUID());
			}
			// Parents come first, so a container root inside the subtree has already taken its
			// source's context when the objects below copy it.
			fixContext(object);
			if (counterpart != null && !matchedSources.contains(counterpart)) {
				matchedSources.add(counterpart);
				_replacementToSource.put(object, counterpart);
				handleChangedSourceObject(delta, counterpart, object, requiredModifiableStates,
						calculateLocalReuseSequenceNumber);
			} else {
				((InternalMDFObject) object).mdfInternalSetXmiId(generateXmiId(_outermostPackage, object.mdfGetOutermostPackage()));
				delta.addToCreatedObjectsCollection(object.getUUID());
			}
		}
		// Runs after the whole match, because the allowed targets depend on _replacementToSource.
		removeExternalRelations(replacement, sourceToExternalRelation);
	}

	/**
	 * The replacement takes the place of the source: its XMI id, and as a container root its context and, if asked,
	 * its local reuse sequence; it is changed in the delta, the source must be editable.
	 */
	protected void handleChangedSourceObject(MDFDeltamodel deltamodel, MDFObject source, MDFObject replacement,
			Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredModifiableStates_Target,
			boolean calculateLocalReuseSequenceNumber) {
		InternalMDFObject internal = (InternalMDFObject) replacement;
		// Only container roots take the source's context and local reuse sequence.
		if (replacement.mdfIsMDFContainerRoot()) {
			String context = ComposedUUIDParser.extractContextUUID(source.getUUID());
			if (!Objects.equals(context, ComposedUUIDParser.extractContextUUID(replacement.getUUID()))) {
				internal.mdfChangeContextUUID(context);
			}
			int localReuseSequence = ComposedUUIDParser.extractLocalReuseSequence(source.getUUID());
			if (calculateLocalReuseSequenceNumber
					&& localReuseSequence != ComposedUUIDParser.extractLocalReuseSequence(replacement.getUUID())) {
				internal.mdfChangeLocalReuseSequence(localReuseSequence);
			}
		}
		if (!source.getXMIID().equals(replacement.getXMIID())) {
			internal.mdfInternalSetXmiId(source.getXMIID());
		}
		deltamodel.addToChangedObjectsCollection(replacement.getUUID());
		// The source must be editable for the replacement to overwrite it.
		ModifiableStateUtil.addRequiredModifiableState(requiredModifiableStates_Target, source,
				ModifiableState.EDITABLE_CONTENT);
	}

	/**
	 * @return the local reuse sequence the replacement (a container root) takes below the parent: its own, or if a
	 *         reuse of the same artifact below the parent has that one, one more than the highest there
	 */
	protected int calculateLocalReuseSequenceNumber(MDFObject parent, MDFObject replacement) {
		// Worked example: own 1, and same-type siblings with 0 and 1, is a conflict, so 2 is
		// returned. Siblings with 0 and 2 give 1.
		MDFObject root = replacement.mdfGetMDFContainer().mdfGetRoot();
		String objectUuid = root.mdfGetTypeUUID();
		int own = ComposedUUIDParser.extractLocalReuseSequence(root.getUUID());
		int highest = -1;
		boolean conflict = false;
		for (MContainer<?> child : parent.mdfGetMDFContainer().mdfGetChildContainer()) {
			MDFObject childRoot = child.mdfGetRoot();
			// Skips containers without a root, the replacement's own container and roots of
			// another type.
			if (childRoot == null || childRoot == root || !objectUuid.equals(childRoot.mdfGetTypeUUID())) {
				continue;
			}
			int sequence = ComposedUUIDParser.extractLocalReuseSequence(childRoot.getUUID());
			conflict |= sequence == own;
			highest = Math.max(highest, sequence);
		}
		return conflict ? highest + 1 : own;
	}

	/**
	 * Executes what the replacement needs in the main package beyond the binary model: marks the objects of the
	 * artifact nothing replaced, except those still used by others (kept for the info view), for deletion once the
	 * changes are reverted into the main package.
	 *
	 * @param artifactToReuse
	 *            the artifact
	 * @param externalSourceRelations_Target
	 *            the relations of the artifact's subtree to artifacts outside it
	 * @param replacementWithExternalRelationsInReplaceModel
	 *            replacement objects with the XMI ids of the artifacts outside they were related to and no longer are
	 * @return OK, or an error to stop the run
	 */
	protected IStatus executeReplace(MDFObject artifactToReuse,
			AbstractMultiValueMap<String, IDeltamodelTransformation.OpenAssociationInfo, ? extends Collection<IDeltamodelTransformation.OpenAssociationInfo>> externalSourceRelations_Target,
			AbstractMultiValueMap<MDFObject, String, ? extends Collection<String>> replacementWithExternalRelationsInReplaceModel) {
		// Sources with a counterpart stay; the others are deleted unless they are still used.
		Set<MDFObject> replaced = new HashSet<MDFObject>(_replacementToSource.values());
		for (MDFObject object : _sourceObjects) {
			if (replaced.contains(object) || object.refIsRemoved()) {
				continue;
			}
			// Users inside the replaced subtree do not count. An object used from outside it is
			// kept and listed for the info view.
			Set<MDFObject> users = new LinkedHashSet<MDFObject>(MDFObjectUtil.getInstancesOfTypeObjects(object));
			users.removeAll(_sourceObjects);
			if (!users.isEmpty()) {
				_infoViewList.add(new Triple<String, MDFObject, Set<MDFObject>>(
						Messages.getString("MDFDeltaModelReplaceTransformation_deleteArtifact"), object, users)); //$NON-NLS-1$
				continue;
			}
			_objectsToDelete.add(object);
		}
		return Status.OK_STATUS;
	}

	/** Deletes the objects marked by {@link #executeReplace}; an error if an object cannot be deleted. */
	private IStatus deleteObjectsToDelete() {
		for (MDFObject object : _objectsToDelete) {
			// Objects already removed are skipped.
			if (object.refIsRemoved()) {
				continue;
			}
			try {
				object.refDelete();
			} catch (RuntimeException e) {
				// The first failure stops the deletions; those done before it stay done.
				return new Status(IStatus.ERROR, PLUGIN_ID,
						Messages.getString("MDFDeltaModelReplaceTransformation_cannotDeleteArtifacts"), e); //$NON-NLS-1$
			}
		}
		return Status.OK_STATUS;
	}

	/** Attaches the replacement to its parent in the temporary package; nothing by default (its relations stay). */
	protected void addParentArtifact(MDFDeltamodel delta, MDFOutermostPackage tempOutermost,
			MDFObject baseObjectInTempModel) {
	}

	/**
	 * @return the relations of the subtree of the artifact to artifacts outside it: source UUID -> XMI id of the
	 *         target and whether the relation ends at a type-of end
	 */
	protected MultiValueSetMap<String, IDeltamodelTransformation.OpenAssociationInfo> getSourceToExternalRelation(
			MDFObject baseElement2Handle) {
		MultiValueSetMap<String, IDeltamodelTransformation.OpenAssociationInfo> result =
				new MultiValueSetMap<String, IDeltamodelTransformation.OpenAssociationInfo>();
		// A proxy target is never in this set, so a relation to a proxy always counts as external.
		Set<MDFObject> subtree = new HashSet<MDFObject>(subtree(baseElement2Handle));
		for (MDFObject object : subtree) {
			for (Map.Entry<String, List<Object>> relation : relations(object).entrySet()) {
				boolean typeOf = isTypeOfEnd(object, relation.getKey());
				for (Object target : relation.getValue()) {
					if (!subtree.contains(target)) {
						result.put(object.getUUID(),
								new IDeltamodelTransformation.OpenAssociationInfo(xmiIdOf(target), typeOf));
					}
				}
			}
		}
		return result;
	}

	/** @return the counterpart of the artifact in the temporary package: the object of the same UUID, or null */
	protected MDFObject getBaseObjectOfTempModel(MDFOutermostPackage tempOutermost, MDFObject baseElement2Handle) {
		return tempOutermost.getElementByUUID(baseElement2Handle.getUUID());
	}

	/** Told of each object of the temporary package whose UUID the run changed; nothing by default. */
	protected void handleChangedUuid(String oldUuid, String newUuid) {
	}

	/** @return the name of the transformation (for messages and the progress) */
	protected abstract String getNameOfTransformation();

	/** @return whether the container types of the replacement become new branches; false by default */
	protected boolean isCreateNewContextForTypes() {
		return false;
	}

	/** Converts the changes of the delta in the temporary package into the binary model. */
	protected void convertTempOutermostToModelWrapper(MDFOutermostPackage tempOutermost,
			MDFDeltaModelBinaryTransformation transformation, BinaryModelWrapper resultModelWrapper,
			MDFDeltamodel delta) {
		_convertStatus = transformation.convert(delta, (IOutermostPackage<?>) tempOutermost,
				resultModelWrapper);
	}

	// helpers

	/** A new package of the metamodel of the given one, without its main artifact. */
	private static MDFOutermostPackage createTempOutermostPackage(MDFOutermostPackage outermostPackage) {
		MDFOutermostPackage tempOutermost = MDFObjectUtil.getTemporaryOutermostPackage(outermostPackage);
		((IInternalMDFOutermostPackage) tempOutermost).disableCheckAccessForAllThreads();
		MDFObject root = getRoot(tempOutermost);
		if (root != null) {
			// The package's own root is removed, so that only the reverted history is in it.
			root.mdfDeleteInContext();
		}
		return tempOutermost;
	}

	/** The object and the objects below it, each parent before its children. */
	private static List<MDFObject> subtree(MDFObject object) {
		List<MDFObject> result = new ArrayList<MDFObject>();
		// Identity-based and breadth-first, so each object appears once and every parent comes
		// before its children.
		Set<MDFObject> seen = Collections.newSetFromMap(new IdentityHashMap<MDFObject, Boolean>());
		result.add(object);
		seen.add(object);
		for (int i = 0; i < result.size(); i++) {
			for (MDFObject child : result.get(i).mdfGetElementContents()) {
				if (seen.add(child)) {
					result.add(child);
				}
			}
		}
		return result;
	}

	/** An object that is no container root takes the context of its container root. */
	private static void fixContext(MDFObject object) {
		if (object.mdfIsMDFContainerRoot()) {
			return;
		}
		MDFObject root = object.mdfGetMDFContainer().mdfGetRoot();
		String context = ComposedUUIDParser.extractContextUUID(root.getUUID());
		if (!Objects.equals(context, ComposedUUIDParser.extractContextUUID(object.getUUID()))) {
			((InternalMDFObject) object).mdfChangeContextUUID(context);
		}
	}

	/** Each container type of the subtree becomes a new branch in revision "0" (with a branch name). */
	private static void createNewBranches(MDFObject baseObjectInTempModel) {
		Map<MDFObject, String> newBranchByRoot = new IdentityHashMap<MDFObject, String>();
		for (MDFObject object : subtree(baseObjectInTempModel)) {
			// One new branch per container root, shared by all objects below that root.
			MDFObject root = object.mdfGetMDFContainer().mdfGetRoot();
			String branch = newBranchByRoot.get(root);
			if (branch == null) {
				branch = UUIDFactory.createUUID();
				newBranchByRoot.put(root, branch);
				MDFObjectUtil.createBranchName(root, branch);
			}
			ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(object.getUUID());
			uuid.setBranchUUID(branch);
			// Each object of a new branch starts at the default branch revision.
			uuid.setRevision(MDFObjectUtil.DEFAULT_BRANCH_REVISION);
			((InternalMDFObject) object).mdfInternalSetUUID(uuid.toString());
		}
	}

	/**
	 * Drops the relations from the replacement's subtree to artifacts outside its package (object proxies) whose
	 * targets the matched source object is not related to; they go to {@link #_replacementWithExternalRelations}.
	 */
	@SuppressWarnings("unchecked")
	private void removeExternalRelations(MDFObject replacement,
			AbstractMultiValueMap<String, IDeltamodelTransformation.OpenAssociationInfo, ? extends Collection<IDeltamodelTransformation.OpenAssociationInfo>> sourceToExternalRelation) {
		for (MDFObject object : subtree(replacement)) {
			MDFObject source = _replacementToSource.get(object);
			// An object without a counterpart has no allowed targets, so all its proxy relations
			// are dropped.
			Set<String> allowed = new HashSet<String>();
			Collection<IDeltamodelTransformation.OpenAssociationInfo> infos = source == null ? null
					: sourceToExternalRelation.get(source.getUUID());
			if (infos != null) {
				for (IDeltamodelTransformation.OpenAssociationInfo info : infos) {
					allowed.add(info._targetXmiid);
				}
			}
			for (Map.Entry<String, List<Object>> relation : relations(object).entrySet()) {
				for (Object target : relation.getValue()) {
					// Only proxy targets are dropped; relations to objects of the temporary
					// package stay.
					if (!(target instanceof AbstractMDFObjectProxy) || allowed.contains(xmiIdOf(target))) {
						continue;
					}
					// relations() returns copies, so removing from the live value does not disturb
					// this loop.
					Object value = object.mdfGetValue(relation.getKey());
					if (value instanceof Collection) {
						((Collection<Object>) value).remove(target);
					} else {
						object.mdfSetValue(relation.getKey(), null);
					}
					_replacementWithExternalRelations.put(object, xmiIdOf(target));
				}
			}
		}
	}

	/** The relations of the object: name -> targets (objects and proxies). */
	private static Map<String, List<Object>> relations(MDFObject object) {
		Map<String, Object> references = new HashMap<String, Object>();
		((InternalMDFObject) object).mdfGetReferencesInternal(references);
		Map<String, List<Object>> result = new LinkedHashMap<String, List<Object>>();
		for (Map.Entry<String, Object> reference : references.entrySet()) {
			List<Object> targets = new ArrayList<Object>();
			Object value = reference.getValue();
			// A single value is wrapped; null and values that are neither objects nor proxies are
			// left out.
			for (Object target : value instanceof Collection ? (Collection<?>) value : Collections.singleton(value)) {
				if (target instanceof MDFObject || target instanceof AbstractMDFObjectProxy) {
					targets.add(target);
				}
			}
			// References without object or proxy targets are omitted.
			if (!targets.isEmpty()) {
				result.put(reference.getKey(), targets);
			}
		}
		return result;
	}

	private static boolean isTypeOfEnd(MDFObject object, String relationName) {
		MDFRelationInfo info = object.mdfGetClass().mdfGetRelationInfo(relationName);
		return info != null && info.isToTargetIsTypeOf();
	}

	private static String xmiIdOf(Object target) {
		// Any other target fails the cast; callers pass only targets from relations().
		return target instanceof MDFObject ? ((MDFObject) target).getXMIID() : ((AbstractMDFObjectProxy) target).getXmiid();
	}

	/** Posts the artifacts that could not be deleted to the info view, if there is one. */
	private void postToInfoView() {
		if (_infoViewList.isEmpty()) {
			return;
		}
		IMDFInfoService infoViewService = getMdfInfoViewService();
		// Without the service nothing is posted, but the result is still a warning.
		if (infoViewService == null) {
			return;
		}
		for (Triple<String, MDFObject, Set<MDFObject>> entry : _infoViewList) {
			infoViewService.postDeleteToInfoView(entry.getValue1(),
					Messages.getString("MDFDeltaModelReplaceTransformation_cannotDeleteTheseArtifact"), //$NON-NLS-1$
					entry.getValue2());
		}
	}

	private IStatus infoViewStatus() {
		if (_infoViewList.isEmpty()) {
			return Status.OK_STATUS;
		}
		return new Status(IStatus.WARNING, PLUGIN_ID,
				Messages.getString("MDFDeltaModelReplaceTransformation_cannotDeleteArtifacts")); //$NON-NLS-1$
	}
}
