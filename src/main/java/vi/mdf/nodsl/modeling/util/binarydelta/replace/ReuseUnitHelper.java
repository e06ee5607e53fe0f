package vi.mdf.nodsl.modeling.util.binarydelta.replace;

import aquintos.core.mm.container.MContainer;
import aquintos.deltamodel.IDeltamodelTransformation;
import aquintos.deltamodel.ObjectData;
import aquintos.log.Log;
import aquintos.mdf.modification.ModifiableObjectWrapper;
import aquintos.mdf.modification.ModifiableState;
import aquintos.mdf.reuseunit.IReuseUnitService;
import aquintos.utilities.Pair;
import aquintos.utilities.collections.AbstractMultiValueMap;
import aquintos.utilities.collections.MultiValueSetMap;
import aquintos.utilities.collections.Triple;
import aquintos.utilities.concurrent.CallableAdapter;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.UUIDFactory;

import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.ext.MDFReuseUnit;
import ru.novosoft.mdf.ext.MDFReuseUnitBoundaryIntegration;
import ru.novosoft.mdf.ext.MDFReuseUnitCoreIntegration;

import vi.info.service.IMDFInfoService;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;
import vi.mdf.nodsl.modeling.util.MDFLegacyUtilActivator;
import vi.mdf.nodsl.modeling.util.binarydelta.MDFDeltamodel;
import vi.mdf.nodsl.modeling.util.modification.ModifiableStateUtil;
import vi.mdf.nodsl.modeling.util.reuseunit.MDFReuseUnitUtility;
import vi.mdf.nodsl.modeling.util.uuid.ComposedUUIDParserMDF;

/**
 * Handles reuse units during a delta replace. It matches each local reuse unit against its
 * counterpart in the temp model, recurses into sub reuse units, and records the deletions,
 * creations and required modifiable states in the delta.
 */
public class ReuseUnitHelper {

	private MDFDeltaModelReplaceTransformation _mdfDeltaModelReplaceTransformation;

	public ReuseUnitHelper(
			MDFDeltaModelReplaceTransformation mdfDeltaModelReplaceTransformation) {
		this._mdfDeltaModelReplaceTransformation = mdfDeltaModelReplaceTransformation;
	}

	/**
	 * Matches the {@link MDFReuseUnit} subtree to a corresponding subtree in
	 * the tempModel.
	 * 
	 * @param baseElement2Handle
	 *            {@link MDFReuseUnit} object in the baseModel which is the
	 *            current local head.
	 * @param baseObjectInTempModel
	 *            {@link MDFReuseUnit} object in the tempModel corresponding to
	 *            the current baseElement, namely to the new head revision of
	 *            the base.
	 * @param delta
	 *            {@link MDFDeltamodel} that is filled during the replace
	 *            operation to finally push non trivial local changes.
	 * @param requiredModifiableStates
	 *            {@link Map} that is filled with unavoidable modifiable changes
	 *            that has to be established before the de-and rebinding
	 *            operation.
	 * @param traceInformationReuseUnit
	 */
	public void handleReuseUnitTree(
			MDFReuseUnit baseElement2Handle,
			AbstractMultiValueMap<String, IDeltamodelTransformation.OpenAssociationInfo, ? extends Collection<IDeltamodelTransformation.OpenAssociationInfo>> sourceToExternalRelation,
			MDFReuseUnit baseObjectInTempModel,
			MDFDeltamodel delta,
			List<Triple<String, MDFObject, Set<MDFObject>>> infoViewList,
			Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredModifiableStates,
			boolean traceInformationReuseUnit) {

		// Handle core of the {@link MDFReuseUnit}.
		handleCoreBoundaryArtefacts(baseElement2Handle, baseObjectInTempModel,
				sourceToExternalRelation, delta, true, infoViewList,
				requiredModifiableStates, traceInformationReuseUnit);

		// Handle boundary of the {@link MDFReuseUnit}.
		handleCoreBoundaryArtefacts(baseElement2Handle, baseObjectInTempModel,
				sourceToExternalRelation, delta, false, infoViewList,
				requiredModifiableStates, traceInformationReuseUnit);

		/*
		 * Handle added artifacts in core or boundary that where not existing in
		 * the corresponding baseElement2Handle.
		 */
		handleCoreBoundaryAddedArtefacts(baseElement2Handle,
				baseObjectInTempModel, delta, traceInformationReuseUnit);

		/*
		 * Find subreuseUnits in the currently local Model (i.e.
		 * baseElement2Handle)
		 */
		AbstractMultiValueMap<String, MDFReuseUnit, ? extends Collection<MDFReuseUnit>> subReuseUnitsBaseElements = new MultiValueSetMap<String, MDFReuseUnit>();
		Collection<MDFReuseUnit> subReuseUnitsBaseElements2Handle = baseElement2Handle
				.mdfGetContainedReuseUnits();
		// Keyed by contextless ID so that the local and temp units can be paired although their
		// contexts differ.
		for (MDFReuseUnit mdfReuseUnit : subReuseUnitsBaseElements2Handle) {
			ComposedUUID uuid = ComposedUUIDParserMDF
					.parseComposedUUID(mdfReuseUnit);
			subReuseUnitsBaseElements.put(uuid.getContextlessID(), mdfReuseUnit);
		}

		/*
		 * Find subReuseUnits in the corresponding baseObjectInTempModel.
		 */
		Collection<MDFReuseUnit> reuseUnitsInTempModel = baseObjectInTempModel
				.mdfGetContainedReuseUnits();
		AbstractMultiValueMap<String, MDFReuseUnit, ? extends Collection<MDFReuseUnit>> subReuseUnitsTempElements = new MultiValueSetMap<String, MDFReuseUnit>();
		for (MDFReuseUnit reuseUnitInTempModel : reuseUnitsInTempModel) {
			ComposedUUID uuid = ComposedUUIDParserMDF
					.parseComposedUUID(reuseUnitInTempModel);
			String contextlessID = uuid.getContextlessID();
			subReuseUnitsTempElements.put(contextlessID, reuseUnitInTempModel);

			// ReuseUnit exists in original model.
			if (subReuseUnitsBaseElements.containsKey(contextlessID)) {
				Collection<MDFReuseUnit> collection = subReuseUnitsBaseElements
						.get(contextlessID);
				// Sub reuse units are paired by contextless ID. When several local units share one
				// ID, none of them is recursed into.
				if (collection.size() == 1) {
					handleReuseUnitTree(collection.iterator().next(),
							sourceToExternalRelation, reuseUnitInTempModel,
							delta, infoViewList, requiredModifiableStates,
							traceInformationReuseUnit);
				}
				// Nothing has to be handled here.
			} else {
				// A sub reuse unit that exists only in the temp model has its whole subtree
				// brought in as pseudo reuses.
				createSubtreeOfNotExistingReuseUnit(baseElement2Handle,
						baseObjectInTempModel, delta, reuseUnitInTempModel);
			}
		}

		/*
		 * Post processing for reuse units that potentially do not exist any
		 * longer in the new head.
		 */
		for (MDFReuseUnit subReuseUnitsBaseElement2Handle : subReuseUnitsBaseElements2Handle) {
			ComposedUUID uuid = ComposedUUIDParserMDF
					.parseComposedUUID(subReuseUnitsBaseElement2Handle);
			// A local sub reuse unit with no temp unit of the same contextless ID gets its
			// artefacts, and those of all nested units, removed from their integrations.
			if (!subReuseUnitsTempElements.containsKey(uuid.getContextlessID())) {
				// -> delete all artifacts in this reuse!

				deleteCoreBoundaryArtefacts(delta,
						subReuseUnitsBaseElement2Handle, infoViewList,
						traceInformationReuseUnit);
			}
		}

	}

	/**
	 * Either handle core or boundary artifacts depending on the method call.
	 * 
	 * @param baseElement2Handle
	 *            {@link MDFReuseUnit} object in the baseModel which is the
	 *            current local head.
	 * @param baseObjectInTempModel
	 *            {@link MDFReuseUnit} object in the tempModel corresponding to
	 *            the current baseElement.
	 * @param sourceToExternalRelation
	 *            {@link AbstractMultiValueMap} with all links between the
	 *            {@link MDFObject}s
	 * @param delta
	 *            {@link MDFDeltamodel} that is filled during the replace
	 *            operation to finally push non trivial local changes.
	 * @param handleCore
	 *            Flag to decide what artifacts (Core or Boundary) has to be
	 *            handled.
	 * @param traceInformationReuseUnit
	 */
	private void handleCoreBoundaryArtefacts(
			MDFReuseUnit baseElement2Handle,
			MDFReuseUnit baseObjectInTempModel,
			AbstractMultiValueMap<String, IDeltamodelTransformation.OpenAssociationInfo, ? extends Collection<IDeltamodelTransformation.OpenAssociationInfo>> sourceToExternalRelation,
			MDFDeltamodel delta, boolean handleCore,
			List<Triple<String, MDFObject, Set<MDFObject>>> infoViewList,
			Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredModifiableStates,
			boolean traceInformationReuseUnit) {

		try {
			// The flag stays "true" for the whole core or boundary pass. The finally block always
			// resets it to "false", even when an exception is thrown, and never restores any
			// earlier value.
			System.setProperty("doNotSyncSW", "true");

			AbstractMultiValueMap<String, MDFObject, ? extends Collection<MDFObject>> objectUUID2CoreBoundaryArtifactCache = new MultiValueSetMap<String, MDFObject>();
			Collection<MDFObject> baseObjectsInTempModelArtefacts = null;
			Collection<MDFObject> baseElement2HandleArtefacts = null;
			if (handleCore) {
				baseObjectsInTempModelArtefacts = baseObjectInTempModel
						.mdfGetReuseUnitCore();
				baseElement2HandleArtefacts = baseElement2Handle
						.mdfGetReuseUnitCore();
			} else {
				baseObjectsInTempModelArtefacts = baseObjectInTempModel
						.mdfGetReuseUnitBoundary();
				baseElement2HandleArtefacts = baseElement2Handle
						.mdfGetReuseUnitBoundary();
			}

			MDFOutermostPackage baseElementToHandleOutermost = baseElement2Handle
					.mdfGetOutermostPackage();
			for (MDFObject reuseUnitBaseArtifact : baseObjectsInTempModelArtefacts) {
				ComposedUUID uuid = ComposedUUIDParser
						.parseComposedUUID(reuseUnitBaseArtifact.getUUID());

				// For a root UUID, every reuse in the local outermost package with the same
				// version ID must be LOCKED_ONLY before the de- and rebinding.
				if (uuid.isRoot()) {
					for (MDFObject reuseByUUID : baseElementToHandleOutermost
							.getReusesByUUID(uuid.getVersionID())) {
						addRequiredModifiableState(requiredModifiableStates,
								reuseByUUID, ModifiableState.LOCKED_ONLY);
					}
				}

				objectUUID2CoreBoundaryArtifactCache.put(
						reuseUnitBaseArtifact.mdfGetTypeUUID(),
						reuseUnitBaseArtifact);
			}

			List<MDFObject> artefactsToRemoveFromIntegration = new ArrayList<MDFObject>();

			for (MDFObject reuseUnitArtifactCandidate : baseElement2HandleArtefacts) {
				// Get all Reuses of the artefact in baseElement2Handle.
				Set<MDFObject> checkedOutReusesOfCandidate = new HashSet<MDFObject>();
				// Reuses are collected only when the version parent is checked out. This set is
				// the only input to the synchronization step after the candidate has been handled.
				MDFObject versionParent = getParentOfVersionedObject(reuseUnitArtifactCandidate);
				if (versionParent.isCheckedout()) {
					checkedOutReusesOfCandidate.addAll(MDFObjectUtil
							.getReUsesOfObject(reuseUnitArtifactCandidate,
									false, true));
				}

				Collection<MDFObject> baseCandidates = objectUUID2CoreBoundaryArtifactCache
						.remove(reuseUnitArtifactCandidate.mdfGetTypeUUID());
				if (baseCandidates.isEmpty() || !baseCandidates.isEmpty()) {
					// Delete all artefacts that are used by others and
					// disjunct.
					if (handleCore) {
						// Core branch. Conflicting artefacts are only dropped from this unit and
						// optionally traced; they are not deleted through the integration.
						Set<MDFObject> conflictArtefacts = conflictArtefacts(
								reuseUnitArtifactCandidate, baseElement2Handle);
						if (!conflictArtefacts.isEmpty()) {
							artefactsToRemoveFromIntegration
									.add(reuseUnitArtifactCandidate);
							if (traceInformationReuseUnit) {
								infoViewList.add(new Triple<String, MDFObject, Set<MDFObject>>(
										Messages.getString("MDFDeltaModelReplaceTransformation_deleteArtifact"), //$NON-NLS-1$
										reuseUnitArtifactCandidate,
										conflictArtefacts));
							}
						} else {
							MDFObject refImmediateComposite = reuseUnitArtifactCandidate
									.refImmediateComposite();
							// The artefact belongs directly to a core integration assigned to the
							// root reuse unit. If another reuse unit in the same root tree still
							// lists it, it only leaves this unit's core; otherwise it is deleted
							// from the integration through the delta.
							if (refImmediateComposite instanceof MDFReuseUnitCoreIntegration
									&& ((MDFReuseUnitCoreIntegration) refImmediateComposite)
											.mdfGetAssignedReuseUnit().equals(
													MDFReuseUnitUtility
															.getRootReuseUnit(baseElement2Handle))) {
								MDFReuseUnitCoreIntegration coreIntegrationBaseElement2Handle = getCoreIntegration(baseElement2Handle);
								if (coreIntegrationBaseElement2Handle != null) {
									// do not remove Artefacts that are
									// referenced in another reuse unit
									if (referencedInOtherReuseUnit(
											reuseUnitArtifactCandidate,
											baseElement2Handle)) {
										artefactsToRemoveFromIntegration
												.add(reuseUnitArtifactCandidate);
									} else {
										Collection<MDFObject> coreArtifactsToIntegrate = coreIntegrationBaseElement2Handle
												.mdfGetCoreArtifactsToIntegrate();
										deleteArtefactInIntegration(
												delta,
												reuseUnitArtifactCandidate,
												coreArtifactsToIntegrate,
												traceInformationReuseUnit);
									}
								}

							} else {
								artefactsToRemoveFromIntegration
										.add(reuseUnitArtifactCandidate);
							}
						}

						// handle all artefacts in
						// baseObjectsInTempModelArtefacts as pseudoReuse
						for (MDFObject reuseUnitTempModelCoreArtefact : baseCandidates) {
							MDFReuseUnitCoreIntegration coreIntegration = getCoreIntegration(baseObjectInTempModel);
							if (coreIntegration != null) {
								modifyToPseudoReuse(baseElement2Handle,
										reuseUnitTempModelCoreArtefact, delta,
										coreIntegration
												.mdfGetCoreArtifactsToIntegrate());
								// set the Integration as modified
								delta.addToChangedObjectsCollection(((MDFObject) coreIntegration)
										.getUUID());
							}
						}

					} else {
						// Boundary branch. It mirrors the core branch above, but works on boundary
						// integrations.
						Set<MDFObject> conflictArtefactsBoundary = conflictArtefacts(
								reuseUnitArtifactCandidate, baseElement2Handle);
						if (!conflictArtefactsBoundary.isEmpty()) {
							artefactsToRemoveFromIntegration
									.add(reuseUnitArtifactCandidate);
							if (traceInformationReuseUnit) {
								infoViewList.add(new Triple<String, MDFObject, Set<MDFObject>>(
										Messages.getString("MDFDeltaModelReplaceTransformation_deleteArtifact"), //$NON-NLS-1$
										reuseUnitArtifactCandidate,
										conflictArtefactsBoundary));
							}
						} else {
							MDFObject refImmediateComposite = reuseUnitArtifactCandidate
									.refImmediateComposite();
							if (refImmediateComposite instanceof MDFReuseUnitBoundaryIntegration
									&& ((MDFReuseUnitBoundaryIntegration) refImmediateComposite)
											.mdfGetAssignedReuseUnit().equals(
													MDFReuseUnitUtility
															.getRootReuseUnit(baseElement2Handle))) {
								MDFReuseUnitBoundaryIntegration boundaryIntegrationBaseElement2Handle = getBoundaryIntegration(baseElement2Handle);
								// do not remove Artefacts that are referenced
								// in another reuse unit
								if (boundaryIntegrationBaseElement2Handle != null) {
									if (referencedInOtherReuseUnit(
											reuseUnitArtifactCandidate,
											baseElement2Handle)) {
										artefactsToRemoveFromIntegration
												.add(reuseUnitArtifactCandidate);
									} else {
										Collection<MDFObject> boundaryArtifactsToIntegrate = boundaryIntegrationBaseElement2Handle
												.mdfGetBoundaryArtifactsToIntegrate();
										deleteArtefactInIntegration(
												delta,
												reuseUnitArtifactCandidate,
												boundaryArtifactsToIntegrate,
												traceInformationReuseUnit);
									}
								}

							} else {
								artefactsToRemoveFromIntegration
										.add(reuseUnitArtifactCandidate);
							}
						}
						// handle all artefacts in
						// baseObjectsInTempModelArtefacts as pseudoReuse
						for (MDFObject reuseUnitTempModelBoundaryArtefact : baseCandidates) {
							MDFReuseUnitBoundaryIntegration boundaryIntegration = getBoundaryIntegration(baseObjectInTempModel);
							if (boundaryIntegration != null) {
								modifyToPseudoReuse(
										baseElement2Handle,
										reuseUnitTempModelBoundaryArtefact,
										delta,
										boundaryIntegration
												.mdfGetBoundaryArtifactsToIntegrate());
								// set the Integration as modified
								delta.addToChangedObjectsCollection(((MDFObject) boundaryIntegration)
										.getUUID());
							}
						}
					}

				} else {
					// exists only one match in tempModel
					MDFObject mdfObject2Update = baseCandidates.iterator()
							.next();
					if (mdfObject2Update.refImmediateComposite() == null) {

						Set<MDFObject> conflictArtefacts = conflictArtefacts(
								reuseUnitArtifactCandidate, baseElement2Handle);

						if (!conflictArtefacts.isEmpty()
								&& !MDFReuseUnitUtility
										.hasOneReuseWithSameRevision(
												reuseUnitArtifactCandidate,
												baseElement2Handle,
												mdfObject2Update,
												handleCore)) {
							artefactsToRemoveFromIntegration
									.add(reuseUnitArtifactCandidate);
							// add as a new object of the integration
							if (handleCore) {
								MDFReuseUnitCoreIntegration coreIntegration = getCoreIntegration(baseObjectInTempModel);
								if (coreIntegration != null) {
									modifyToPseudoReuse(
											baseElement2Handle,
											mdfObject2Update,
											delta,
											coreIntegration
													.mdfGetCoreArtifactsToIntegrate());
									// set the Integration as modified
									delta.addToChangedObjectsCollection(((MDFObject) coreIntegration)
											.getUUID());
								}

							} else {
								MDFReuseUnitBoundaryIntegration boundaryIntegration = getBoundaryIntegration(baseObjectInTempModel);
								if (boundaryIntegration != null) {
									modifyToPseudoReuse(
											baseElement2Handle,
											mdfObject2Update,
											delta,
											boundaryIntegration
													.mdfGetBoundaryArtifactsToIntegrate());
									// set the Integration as modified
									delta.addToChangedObjectsCollection(((MDFObject) boundaryIntegration)
											.getUUID());
								}

							}

							if (traceInformationReuseUnit) {
								infoViewList.add(new Triple<String, MDFObject, Set<MDFObject>>(
										Messages.getString("MDFDeltaModelReplaceTransformation_deleteArtifact"), //$NON-NLS-1$
										reuseUnitArtifactCandidate,
										conflictArtefacts));
							}
						} else {
							// Lock reuseNodes to ensure consistency.
							addRequiredModifiableState(
									requiredModifiableStates,
									reuseUnitArtifactCandidate
											.refImmediateComposite(),
									ModifiableState.EDITABLE_CONTENT);
							addRequiredModifiableState(
									requiredModifiableStates,
									reuseUnitArtifactCandidate,
									ModifiableState.LOCKED_ONLY);
							ComposedUUID parseComposedUUIDCandidate = ComposedUUIDParser
									.parseComposedUUID(reuseUnitArtifactCandidate
											.getUUID());
							ComposedUUID parseComposedUUIDObject2Update = ComposedUUIDParser
									.parseComposedUUID(mdfObject2Update
											.getUUID());
							String branchUUIDCandidate = parseComposedUUIDCandidate
									.getBranchUUID();
							String branchUUIDObject2Update = parseComposedUUIDObject2Update
									.getBranchUUID();
							// look for Reuse of TPI objects
							Pair<MDFObject, MDFObject> tpiArtifacts = null;
							IReuseUnitService reuseUnitService = getReuseUnitService();
							if (reuseUnitService != null) {
								tpiArtifacts = reuseUnitService
										.getPrototypeArtifacts(
												reuseUnitArtifactCandidate,
												mdfObject2Update);
							}

							if ((branchUUIDCandidate == null
									|| branchUUIDObject2Update == null
									|| branchUUIDCandidate
											.equals(branchUUIDObject2Update))
									&& parseComposedUUIDCandidate
											.getRevision()
											.equals(parseComposedUUIDObject2Update
													.getRevision())) {
								_mdfDeltaModelReplaceTransformation
										.matchAndFixContextAndXMIIDsOfSubTree(
												reuseUnitArtifactCandidate,
												mdfObject2Update,
												sourceToExternalRelation,
												delta,
												requiredModifiableStates,
												false);
								if (tpiArtifacts != null) {
									_mdfDeltaModelReplaceTransformation
											.matchAndFixContextAndXMIIDsOfSubTree(
													tpiArtifacts.getValue1(),
													tpiArtifacts.getValue2(),
													sourceToExternalRelation,
													delta,
													requiredModifiableStates,
													false);
								}
							} else {
								_mdfDeltaModelReplaceTransformation
										.matchAndFixContextAndXMIIDsOfSubTree(
												reuseUnitArtifactCandidate,
												mdfObject2Update,
												sourceToExternalRelation,
												delta,
												requiredModifiableStates, true);
								if (tpiArtifacts != null) {
									_mdfDeltaModelReplaceTransformation
											.matchAndFixContextAndXMIIDsOfSubTree(
													tpiArtifacts.getValue1(),
													tpiArtifacts.getValue2(),
													sourceToExternalRelation,
													delta,
													requiredModifiableStates,
													true);
								}
							}
						}
					}
				}

				// The first temp candidate is the template that all checked-out reuses of this
				// candidate are synchronized against.
				if (!baseCandidates.isEmpty()) {
					MDFObject subtreeInTempToCopy = baseCandidates.iterator()
							.next();
					for (MDFObject reuseToSynchronize : checkedOutReusesOfCandidate) {
						ComposedUUID uuidToSynchronize = ComposedUUIDParser
								.parseComposedUUID(reuseToSynchronize.getUUID());
						ComposedUUID uuidOfNewSubtree = ComposedUUIDParser
								.parseComposedUUID(subtreeInTempToCopy
										.getUUID());

						// A checked-out reuse is synchronized when its branch UUID is set and
						// differs from the new subtree's, or when its revision differs from the
						// new subtree's revision. A null local branch UUID alone never triggers
						// it.
						if ((uuidToSynchronize.getBranchUUID() != null && !uuidToSynchronize
								.getBranchUUID().equals(
										uuidOfNewSubtree.getBranchUUID()))
								|| !uuidToSynchronize.getRevision().equals(
										subtreeInTempToCopy.mdfGetRevision())) {
							// Only synchronize checked out reuses that are not
							// found by xmiId in the temp model.
							MDFObject viaXmiidFromTemp = subtreeInTempToCopy
									.mdfGetOutermostPackage().getElementByXmiId(
											reuseToSynchronize.getXMIID());
							// A reuse that the temp model already holds under the same xmiId is
							// left alone. Only the others get a fresh clone of the temp subtree to
							// be matched against.
							if (viaXmiidFromTemp == null) {
								AbstractMultiValueMap<String, IDeltamodelTransformation.OpenAssociationInfo, ? extends Collection<IDeltamodelTransformation.OpenAssociationInfo>> sourceToExternalRelation2 = _mdfDeltaModelReplaceTransformation
										.getSourceToExternalRelation(reuseToSynchronize);
								// The temp subtree is cloned into its own outermost package, so
								// the matching below works on a copy and the temp artefact stays
								// untouched for the later reuses in this loop.
								List<MDFObject> clones = MDFObjectUtil
										.cloneForReusage(
												subtreeInTempToCopy
														.mdfGetOutermostPackage(),
												Collections
														.singletonList(subtreeInTempToCopy),
												false, false);
								MDFObject clone = clones.iterator().next();
								_mdfDeltaModelReplaceTransformation
										.matchAndFixContextAndXMIIDsOfSubTree(
												reuseToSynchronize,
												clone,
												sourceToExternalRelation2,
												delta,
												requiredModifiableStates, true);
							}
						}

					}
				}
			}

			if (traceInformationReuseUnit) {
				for (MDFObject artefactToRemove : artefactsToRemoveFromIntegration) {
					if (handleCore) {
						baseElement2Handle.mdfGetReuseUnitCore().remove(
								artefactToRemove);
					} else {
						baseElement2Handle.mdfGetReuseUnitBoundary().remove(
								artefactToRemove);
					}
				}
			}

		} finally {
			System.setProperty("doNotSyncSW", "false");
		}
	}

	/**
	 * Takes the root of the object's container, then that root's composite, then the root of the
	 * composite's container.
	 */
	private static MDFObject getParentOfVersionedObject(MDFObject obj) {
		MDFObject versionObj = obj.mdfGetMDFContainer().mdfGetRoot();
		MDFObject versionsParent = versionObj.refImmediateComposite();
		return versionsParent.mdfGetMDFContainer().mdfGetRoot();
	}

	private static void addRequiredModifiableState(
			Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> requiredModifiableStates,
			MDFObject mdfObject, Set<ModifiableState> states) {
		ModifiableStateUtil.addRequiredModifiableState(requiredModifiableStates,
				mdfObject, states);
	}

	/**
	 * Integration packages must be in the owning ReuseUnit or one of its parent
	 * reuseUnits
	 * 
	 * @param mdfReuseUnit
	 * @return
	 */
	private static MDFReuseUnitCoreIntegration getCoreIntegration(
			MDFReuseUnit mdfReuseUnit) {
		// This walks up the parent reuse units until one owns a core integration. It returns null
		// once the parent is no longer an MDFReuseUnit.
		MDFReuseUnitCoreIntegration coreIntegration = mdfReuseUnit
				.mdfGetCoreIntegration();
		MDFObject parent = mdfReuseUnit.refImmediateComposite();
		if (coreIntegration == null && (parent instanceof MDFReuseUnit)) {
			return getCoreIntegration((MDFReuseUnit) parent);
		}
		return coreIntegration;
	}

	/**
	 * Integration packages must be in the owning ReuseUnit or one of its parent
	 * reuseUnits
	 * 
	 * @param mdfReuseUnit
	 * @return
	 */
	private static MDFReuseUnitBoundaryIntegration getBoundaryIntegration(
			MDFReuseUnit mdfReuseUnit) {
		// This walks up the parent reuse units until one owns a boundary integration. It returns
		// null once the parent is no longer an MDFReuseUnit.
		MDFReuseUnitBoundaryIntegration boundaryIntegration = mdfReuseUnit
				.mdfGetBoundaryIntegration();
		MDFObject parent = mdfReuseUnit.refImmediateComposite();
		if (boundaryIntegration == null && (parent instanceof MDFReuseUnit)) {
			return getBoundaryIntegration((MDFReuseUnit) parent);
		}
		return boundaryIntegration;
	}

	/**
	 * Delete all Core|Boundary artefacts in mdfReuseUnit and all existing
	 * subReuseUnits.
	 * 
	 * @param delta
	 * @param subReuseUnitsBaseElement2Handle
	 */
	private static void deleteCoreBoundaryArtefacts(MDFDeltamodel delta,
			MDFReuseUnit subReuseUnitsBaseElement2Handle,
			List<Triple<String, MDFObject, Set<MDFObject>>> infoViewList,
			boolean traceInformationReuseUnit) {
		// Uses the nearest core integration of this unit or its parents. Without one, the core
		// artefacts are skipped.
		Collection<MDFObject> mdfGetReuseUnitCore = subReuseUnitsBaseElement2Handle
				.mdfGetReuseUnitCore();
		MDFReuseUnitCoreIntegration coreIntegration = getCoreIntegration(subReuseUnitsBaseElement2Handle);
		if (coreIntegration != null) {
			for (MDFObject mdfObject : mdfGetReuseUnitCore) {
				// When tracing is on, an artefact with conflicts is only reported and stays in the
				// integration. When tracing is off, conflicts never block the deletion.
				Set<MDFObject> conflictArtefacts = conflictArtefacts(
						mdfObject, subReuseUnitsBaseElement2Handle);
				if (conflictArtefacts.isEmpty()
						|| !traceInformationReuseUnit) {
					deleteArtefactInIntegration(
							delta,
							mdfObject,
							coreIntegration
									.mdfGetCoreArtifactsToIntegrate(),
							traceInformationReuseUnit);
				} else {
					infoViewList
							.add(new Triple<String, MDFObject, Set<MDFObject>>(
									Messages.getString("MDFDeltaModelReplaceTransformation_deleteArtifact"), //$NON-NLS-1$
									mdfObject, conflictArtefacts));
				}
			}
		}
		Collection<MDFObject> mdfGetReuseUnitBoundary = subReuseUnitsBaseElement2Handle
				.mdfGetReuseUnitBoundary();
		MDFReuseUnitBoundaryIntegration boundaryIntegration = getBoundaryIntegration(subReuseUnitsBaseElement2Handle);
		if (boundaryIntegration != null) {
			for (MDFObject mdfObject : mdfGetReuseUnitBoundary) {
				Set<MDFObject> conflictArtefacts = conflictArtefacts(
						mdfObject, subReuseUnitsBaseElement2Handle);
				if (conflictArtefacts.isEmpty()
						|| !traceInformationReuseUnit) {
					deleteArtefactInIntegration(
							delta,
							mdfObject,
							boundaryIntegration
									.mdfGetBoundaryArtifactsToIntegrate(),
							traceInformationReuseUnit);
				} else {
					infoViewList
							.add(new Triple<String, MDFObject, Set<MDFObject>>(
									Messages.getString("MDFDeltaModelReplaceTransformation_deleteArtifact"), //$NON-NLS-1$
									mdfObject, conflictArtefacts));
				}
			}
		}
		Collection<MDFReuseUnit> mdfGetContainedReuseUnits = subReuseUnitsBaseElement2Handle
				.mdfGetContainedReuseUnits();
		// Nested reuse units go through the same handling, so the whole subtree of a vanished unit
		// is cleared.
		for (MDFReuseUnit containdReuseUnit : mdfGetContainedReuseUnits) {
			deleteCoreBoundaryArtefacts(delta, containdReuseUnit, infoViewList,
					traceInformationReuseUnit);
		}
	}

	/**
	 * recursive helperMethod, loop down to empty ReuseUnit and create
	 * dependencies from ReuseUnit above.
	 * 
	 * @param baseElement2Handle
	 * @param parentBaseObjectInTempModel
	 * @param delta
	 * @param reuseUnitInTempModel
	 */
	private void createSubtreeOfNotExistingReuseUnit(
			MDFReuseUnit baseElement2Handle,
			MDFReuseUnit parentBaseObjectInTempModel,
			MDFDeltamodel delta,
			MDFReuseUnit reuseUnitInTempModel) {
		// subReuseUnit does not exist -> add to Delta
		// core
		Collection<MDFObject> reuseUnitCore = reuseUnitInTempModel
				.mdfGetReuseUnitCore();
		// Only artefacts without a composite become pseudo reuses. The integration is looked up
		// from the parent temp unit upwards.
		for (MDFObject coreArtefact : reuseUnitCore) {
			MDFReuseUnitCoreIntegration coreIntegration = getCoreIntegration(parentBaseObjectInTempModel);
			if (coreIntegration != null
					&& coreArtefact.refImmediateComposite() == null) {
				modifyToPseudoReuse(baseElement2Handle, coreArtefact, delta,
						coreIntegration.mdfGetCoreArtifactsToIntegrate());
				// set the Integration as modified
				delta.addToChangedObjectsCollection(((MDFObject) coreIntegration)
						.getUUID());
			}
		}
		// boundary
		Collection<MDFObject> reuseUnitBoundary = reuseUnitInTempModel
				.mdfGetReuseUnitBoundary();
		for (MDFObject boundaryArtefact : reuseUnitBoundary) {
			MDFReuseUnitBoundaryIntegration boundaryIntegration = getBoundaryIntegration(parentBaseObjectInTempModel);
			if (boundaryIntegration != null
					&& boundaryArtefact.refImmediateComposite() == null) {
				modifyToPseudoReuse(baseElement2Handle, boundaryArtefact,
						delta,
						boundaryIntegration
								.mdfGetBoundaryArtifactsToIntegrate());
				// set the Integration as modified
				delta.addToChangedObjectsCollection(((MDFObject) boundaryIntegration)
						.getUUID());
			}
		}

		Collection<MDFReuseUnit> containedReuseUnits = reuseUnitInTempModel
				.mdfGetContainedReuseUnits();
		for (MDFReuseUnit containedReuseUnit : containedReuseUnits) {
			// The current temp unit becomes the parent for nested units, so their integration
			// lookup starts one level deeper.
			createSubtreeOfNotExistingReuseUnit(baseElement2Handle,
					reuseUnitInTempModel, delta, containedReuseUnit);
		}
	}

	/**
	 * Gets the core and boundary integrations in the local Model and appends
	 * all MDFObjects contained in the Core and Boundary of the Element in the
	 * master Model that cannot be found locally.
	 * 
	 * @param baseElement2Handle
	 * @param reuseUnitTempModel
	 * @param delta
	 */
	private void handleCoreBoundaryAddedArtefacts(
			MDFReuseUnit baseElement2Handle,
			MDFReuseUnit reuseUnitTempModel,
			MDFDeltamodel delta,
			boolean traceInformationReuseUnit) {
		// Handle core
		Set<MDFObject> reuseUnitArtifacts = null;
		// Without an origin reuse unit, the artefact sets stay null and the replaced-by-parent
		// cleanup is skipped for both core and boundary.
		MDFReuseUnit rootReuseUnit = null;
		MDFReuseUnit originalReuseUnit = baseElement2Handle
				.mdfGetOriginReuseUnit();
		if (originalReuseUnit != null) {
			rootReuseUnit = MDFReuseUnitUtility
					.getRootReuseUnit(originalReuseUnit);
			reuseUnitArtifacts = MDFReuseUnitUtility
					.fetchCompleteCore(rootReuseUnit);
		}

		Collection<MDFObject> baseElement2HandleCoreArtefacts = baseElement2Handle
				.mdfGetReuseUnitCore();
		AbstractMultiValueMap<String, MDFObject, ? extends Collection<MDFObject>> objectUUID2CoreArtefactCacheBaseElement2Handle = new MultiValueSetMap<String, MDFObject>();
		for (MDFObject baseElement2HandleCoreArtefact : baseElement2HandleCoreArtefacts) {
			objectUUID2CoreArtefactCacheBaseElement2Handle.put(
					baseElement2HandleCoreArtefact.mdfGetTypeUUID(),
					baseElement2HandleCoreArtefact);
		}
		Collection<MDFObject> reuseUnitTrempModelCoreArtefacts = reuseUnitTempModel
				.mdfGetReuseUnitCore();
		for (MDFObject reuseUnitTempModelCoreArtefact : reuseUnitTrempModelCoreArtefacts) {
			Collection<MDFObject> collectionCoreArtefactsBaseElement2Handle = objectUUID2CoreArtefactCacheBaseElement2Handle
					.get(reuseUnitTempModelCoreArtefact.mdfGetTypeUUID());
			// A temp core artefact with no local core artefact of the same type UUID counts as
			// newly added.
			if (collectionCoreArtefactsBaseElement2Handle == null
					|| collectionCoreArtefactsBaseElement2Handle.isEmpty()) {
				MDFReuseUnitCoreIntegration coreIntegration = getCoreIntegration(reuseUnitTempModel);
				if (coreIntegration == null) {
					MDFReuseUnit rootReuseUnitTempModel = MDFReuseUnitUtility
							.getRootReuseUnit(reuseUnitTempModel);

					MDFObject refImmediateComposite = rootReuseUnitTempModel
							.refImmediateComposite();
					// A core integration is created in the local model only when the temp root
					// reuse unit has a composite. Otherwise the artefact is skipped.
					if ((refImmediateComposite != null)) {
						// create the CoreIntegration of the new ReuseUnit
						// in
						// the local Model
						coreIntegration = getReuseUnitService()
								.createCoreIntegration(reuseUnitTempModel);
						delta.addToCreatedObjectsCollection(((MDFObject) coreIntegration)
								.getUUID());
					}
				}
				// Nested artefacts are skipped here. They come in through their top-level
				// ancestor's pseudo reuse.
				if (coreIntegration != null
						&& reuseUnitTempModelCoreArtefact
								.refImmediateComposite() == null) {
					// ..and handle sideffects
					if (reuseUnitArtifacts != null) {
						// This cleanup has to run before modifyToPseudoReuse, because that call
						// gives the temp artefact a new context UUID, and the ancestor match below
						// compares against the artefact's UUID.
						deleteCoreBoundaryArtifactsReplacedByParent(delta,
								baseElement2Handle,
								reuseUnitTempModelCoreArtefact,
								reuseUnitArtifacts,
								traceInformationReuseUnit, true);
					}

					modifyToPseudoReuse(baseElement2Handle,
							reuseUnitTempModelCoreArtefact, delta,
							coreIntegration.mdfGetCoreArtifactsToIntegrate());
					// set the Integration as modified
					delta.addToChangedObjectsCollection(((MDFObject) coreIntegration)
							.getUUID());
				}
			}
		}

		// Handle boundary
		Set<MDFObject> reuseUnitBoundaryArtifacts = null;
		if (rootReuseUnit != null) {
			reuseUnitBoundaryArtifacts = MDFReuseUnitUtility
					.fetchCompleteBoundary(rootReuseUnit);
		}
		Collection<MDFObject> baseElement2HandleBoundaryArtefacts = baseElement2Handle
				.mdfGetReuseUnitBoundary();
		AbstractMultiValueMap<String, MDFObject, ? extends Collection<MDFObject>> objectUUID2BoundaryArtefactCacheBaseElement2Handle = new MultiValueSetMap<String, MDFObject>();
		for (MDFObject baseElement2HandleBoundaryArtefact : baseElement2HandleBoundaryArtefacts) {
			objectUUID2BoundaryArtefactCacheBaseElement2Handle
					.put(baseElement2HandleBoundaryArtefact.mdfGetTypeUUID(),
							baseElement2HandleBoundaryArtefact);
		}
		Collection<MDFObject> reuseUnitTrempModelBoundaryArtefacts = reuseUnitTempModel
				.mdfGetReuseUnitBoundary();
		for (MDFObject reuseUnitTempModelBoundaryArtefact : reuseUnitTrempModelBoundaryArtefacts) {
			Collection<MDFObject> collectionBoundaryArtefactsBaseElement2Handle = objectUUID2BoundaryArtefactCacheBaseElement2Handle
					.get(reuseUnitTempModelBoundaryArtefact.mdfGetTypeUUID());
			// A temp boundary artefact with no local boundary artefact of the same type UUID
			// counts as newly added.
			if (collectionBoundaryArtefactsBaseElement2Handle == null
					|| collectionBoundaryArtefactsBaseElement2Handle.isEmpty()) {
				MDFReuseUnitBoundaryIntegration boundaryIntegration = getBoundaryIntegration(reuseUnitTempModel);
				if (boundaryIntegration == null) {
					MDFReuseUnit rootReuseUnitTempModel = MDFReuseUnitUtility
							.getRootReuseUnit(reuseUnitTempModel);
					MDFObject refImmediateComposite = rootReuseUnitTempModel
							.refImmediateComposite();
					// A boundary integration is created in the local model only when the temp root
					// reuse unit has a composite. Otherwise the artefact is skipped.
					if ((refImmediateComposite != null)) {
						// create the BoundaryIntegration of the new
						// ReuseUnit in the local Model
						boundaryIntegration = getReuseUnitService()
								.createBoundaryIntegration(reuseUnitTempModel);
						delta.addToCreatedObjectsCollection(((MDFObject) boundaryIntegration)
								.getUUID());
					}
				}

				if (boundaryIntegration != null
						&& reuseUnitTempModelBoundaryArtefact
								.refImmediateComposite() == null) {
					// handle sideffects when the new artifact was included in
					// historic changes
					if (reuseUnitBoundaryArtifacts != null) {
						deleteCoreBoundaryArtifactsReplacedByParent(delta,
								baseElement2Handle,
								reuseUnitTempModelBoundaryArtefact,
								reuseUnitBoundaryArtifacts,
								traceInformationReuseUnit, false);
					}
					modifyToPseudoReuse(baseElement2Handle,
							reuseUnitTempModelBoundaryArtefact, delta,
							boundaryIntegration
									.mdfGetBoundaryArtifactsToIntegrate());
					// set the Integration as modified
					delta.addToChangedObjectsCollection(((MDFObject) boundaryIntegration)
							.getUUID());
				}
			}

		}

	}

	/**
	 * Changed element is a parent of some newly inserted child to core
	 * artifacts. remove all not longer used artifacts from the integration
	 * package to avoid duplicated uuids.
	 * 
	 * @param delta
	 * @param baseElement2Handle
	 * @param reuseUnitTempModelArtefact
	 * @param reuseUnitArtifacts
	 * @param traceInformationReuseUnit
	 * @param handleCore
	 */
	private static void deleteCoreBoundaryArtifactsReplacedByParent(
			MDFDeltamodel delta,
			MDFReuseUnit baseElement2Handle,
			MDFObject reuseUnitTempModelArtefact,
			Set<MDFObject> reuseUnitArtifacts,
			boolean traceInformationReuseUnit, boolean handleCore) {
		// Only the integration of the requested kind is looked up. Without one, nothing is
		// deleted.
		MDFReuseUnitCoreIntegration coreIntegrationBaseElement2Handle = null;
		MDFReuseUnitBoundaryIntegration boundaryIntegrationBaseElement2Handle = null;
		if (handleCore) {
			coreIntegrationBaseElement2Handle = getCoreIntegration(baseElement2Handle);
		} else {
			boundaryIntegrationBaseElement2Handle = getBoundaryIntegration(baseElement2Handle);
		}
		Collection<MDFObject> artifactsToIntegrate = null;
		if (handleCore) {
			if (coreIntegrationBaseElement2Handle != null) {
				artifactsToIntegrate = coreIntegrationBaseElement2Handle
						.mdfGetCoreArtifactsToIntegrate();
			}
		} else {
			if (boundaryIntegrationBaseElement2Handle != null) {
				artifactsToIntegrate = boundaryIntegrationBaseElement2Handle
						.mdfGetBoundaryArtifactsToIntegrate();
			}
		}
		if (artifactsToIntegrate != null) {
			Set<MDFObject> artifactsToRemove = new HashSet<MDFObject>();
			// This walks up from each artefact's immediate composite, so only proper descendants
			// of the temp artefact are matched. For example, with C inside B inside A and a temp
			// artefact whose UUID equals A's, C and B are collected but A is not.
			for (MDFObject reuseUnitArtifact : reuseUnitArtifacts) {
				MDFObject parent = reuseUnitArtifact.refImmediateComposite();
				while (parent != null) {
					if (reuseUnitTempModelArtefact.getUUID().equals(
							parent.getUUID())) {
						artifactsToRemove.add(reuseUnitArtifact);
						break;
					}
					parent = parent.refImmediateComposite();
				}
			}

			// Only reuses of a collected artefact that are still listed in this integration
			// package are deleted, so the package never keeps a copy next to the parent that now
			// brings the same child.
			for (MDFObject mdfObject : artifactsToRemove) {
				Set<MDFObject> reUsesOfObject = MDFObjectUtil
						.getReUsesOfObject(mdfObject, false);
				for (MDFObject reusedObject : reUsesOfObject) {
					if (artifactsToIntegrate.contains(reusedObject)) {
						deleteArtefactInIntegration(delta, reusedObject,
								artifactsToIntegrate,
								traceInformationReuseUnit);
					}
				}
			}

		}
	}

	/**
	 * Check all Integrations for ignored/obsolete artifacts in the given
	 * ReuseUnit.
	 * 
	 * @param deltamodel
	 */
	public void deleteArtefactsFromIntegrationPackages(
			MDFDeltamodel deltamodel, MDFObject sourceObject) {
		// The source object has to be an MDFReuseUnit; any other type fails this cast.
		MDFReuseUnit mdfReuseUnit = (MDFReuseUnit) sourceObject;
		MDFReuseUnitCoreIntegration coreIntegration = getCoreIntegration(mdfReuseUnit);
		if (coreIntegration != null) {
			Collection<MDFObject> coreArtifactsToIntegrate = coreIntegration
					.mdfGetCoreArtifactsToIntegrate();
			Collection<MDFObject> mdfGetReuseUnitCore = mdfReuseUnit
					.mdfGetReuseUnitCore();
			if (mdfGetReuseUnitCore != null) {
				for (MDFObject mdfObject : mdfGetReuseUnitCore) {
					// Only artefacts still listed in the nearest core integration are marked as
					// deleted. Other core artefacts stay as they are.
					if (coreArtifactsToIntegrate.contains(mdfObject)) {
						deltamodel.addToDeletedObjects(new ObjectData(
								mdfObject.getUUID(), mdfObject.getXMIID()));
					}
				}
			}
		}
		MDFReuseUnitBoundaryIntegration boundaryIntegration = getBoundaryIntegration(mdfReuseUnit);
		if (boundaryIntegration != null) {
			Collection<MDFObject> boundaryArtifactsToIntegrate = boundaryIntegration
					.mdfGetBoundaryArtifactsToIntegrate();
			Collection<MDFObject> mdfGetReuseUnitBoundary = mdfReuseUnit
					.mdfGetReuseUnitBoundary();
			if (mdfGetReuseUnitBoundary != null) {
				for (MDFObject mdfObject : mdfGetReuseUnitBoundary) {
					// Only artefacts still listed in the nearest boundary integration are marked
					// as deleted.
					if (boundaryArtifactsToIntegrate.contains(mdfObject)) {
						deltamodel.addToDeletedObjects(new ObjectData(
								mdfObject.getUUID(), mdfObject.getXMIID()));
					}
				}
			}
		}
	}

	/**
	 * Returns true if the mdfObject and the mdfReuseUnit are part of the same
	 * root reuseUnit and checks if the mdfObject referenced by a different reuse
	 * unit than this mdfReuseUnit
	 * 
	 * @param mdfObject
	 * @param mdfReuseUnit
	 * @return true if the object is part of an reuse unit, which isn't the
	 *         mdfReuseUnit, otherwise false.
	 */
	private static boolean referencedInOtherReuseUnit(MDFObject mdfObject,
			MDFReuseUnit mdfReuseUnit) {
		Collection<MDFReuseUnit> coreOfReuseUnits = mdfObject
				.mdfGetCoreOfReuseUnits();
		MDFReuseUnit rootReuseUnit = MDFReuseUnitUtility
				.getRootReuseUnit(mdfReuseUnit);
		Set<MDFReuseUnit> allResuseUnits = new HashSet<MDFReuseUnit>();
		MDFReuseUnitUtility.getAllReuseUnitsRecursive(rootReuseUnit,
				allResuseUnits);

		// The reuse unit passed in is excluded. Only other reuse units inside the same root tree
		// count, so a listing in an unrelated tree returns false.
		for (MDFReuseUnit reuseUnit : coreOfReuseUnits) {
			if (!reuseUnit.equals(mdfReuseUnit)
					&& allResuseUnits.contains(reuseUnit)) {
				return true;
			}
		}
		Collection<MDFReuseUnit> boundaryOfReuseUnits = mdfObject
				.mdfGetBoundaryOfReuseUnits();
		for (MDFReuseUnit reuseUnit : boundaryOfReuseUnits) {
			if (!reuseUnit.equals(mdfReuseUnit)
					&& allResuseUnits.contains(reuseUnit)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Delete an artefact from an integration package and care for child
	 * artifacts in the core integration.
	 * 
	 * @param delta
	 * @param reuseUnitArtifactCandidate
	 * @param artifactsToIntegrate
	 * @param traceInformationReuseUnit
	 */
	private static void deleteArtefactInIntegration(
			final MDFDeltamodel delta,
			MDFObject reuseUnitArtifactCandidate,
			Collection<MDFObject> artifactsToIntegrate,
			boolean traceInformationReuseUnit) {
		// Artefacts that are not listed in the integration package are left alone and do not
		// appear in the delta. Otherwise the artefact and the children visited below are recorded
		// as deleted.
		if (artifactsToIntegrate.contains(reuseUnitArtifactCandidate)) {
			delta.addToDeletedObjects(new ObjectData(
					reuseUnitArtifactCandidate.getUUID(),
					reuseUnitArtifactCandidate.getXMIID()));
			// and add changes to info view from vi.info.service
			if (traceInformationReuseUnit) {
				IMDFInfoService infoViewService = MDFDeltaModelReplaceTransformation
						.getMdfInfoViewService();
				if (infoViewService != null) {
					infoViewService.postDeleteToInfoView(
							Messages.getString("MDFDeltaModelReplaceTransformation_cannotDeleteArtifacts"), //$NON-NLS-1$
							Messages.getString("MDFDeltaModelReplaceTransformation_cannotDeleteTheseArtifact"), //$NON-NLS-1$
							reuseUnitArtifactCandidate);
				}
			}
			MDFObjectUtil.executeForEachChild(reuseUnitArtifactCandidate,
					new CallableAdapter<Void, MDFObject, RuntimeException>() {
						@Override
						public Void call() {
							// This records a deletion, with UUID and xmiId, for each child object
							// the callable is run for.
							delta.addToDeletedObjects(new ObjectData(_input
									.getUUID(), _input.getXMIID()));
							return null;
						}
					});
		}
	}

	/**
	 * If we find a new ReuseUnit Core/Boundary object in the master model, that
	 * we do not have in our local model, we integrate all contained elements
	 * via pseudoReuse into the local model. This method creates a strong core
	 * binding with each integrated element in the local model.
	 * 
	 * @param baseElement2Handle
	 * 
	 * @param reuseUnitTempModelCoreArtefact
	 *            {@link MDFObject} some element of the Core of the
	 *            {@link MDFReuseUnit} found in the tempModel.
	 * 
	 * @param delta
	 *            {@link MDFDeltamodel} that is filled during the replace
	 *            operation to finally push non trivial local changes.
	 * @param integrationArtifacts
	 */
	private void modifyToPseudoReuse(MDFReuseUnit baseElement2Handle,
			MDFObject reuseUnitTempModelCoreArtefact,
			MDFDeltamodel delta, Collection<MDFObject> integrationArtifacts) {
		// copy
		((InternalMDFObject) reuseUnitTempModelCoreArtefact)
				.mdfChangeContextUUID(UUIDFactory.createUUID());
		((GMDObject) reuseUnitTempModelCoreArtefact).setLockStatus(false);
		((InternalMDFObject) reuseUnitTempModelCoreArtefact)
				.mdfChangeLocalReuseSequence(-1);
		// create xmiId depending on new mdfObject and not on baseObjects one
		// (uniqueness)
		String generateXmiId = generateXmiId(baseElement2Handle,
				reuseUnitTempModelCoreArtefact);
		((InternalMDFObject) reuseUnitTempModelCoreArtefact)
				.mdfInternalSetXmiId(generateXmiId);
		// Checking membership first keeps an artefact from being added twice when one integration
		// package gets it from several paths. A null list means a recursive call for a child
		// container.
		if (integrationArtifacts != null
				&& !integrationArtifacts
						.contains(reuseUnitTempModelCoreArtefact)) {
			integrationArtifacts.add(reuseUnitTempModelCoreArtefact);
		}
		delta.addToCreatedObjectsCollection(reuseUnitTempModelCoreArtefact
				.getUUID());
		// change xmiIds of all contained
		Collection<MDFObject> containedArtifacts = reuseUnitTempModelCoreArtefact
				.mdfGetMDFContainer().mdfGetContained();
		for (MDFObject containedArtifact : containedArtifacts) {
			// The container's contents include the artefact itself. Skipping it keeps the xmiId
			// just set above from being replaced by a second generated one.
			if (!containedArtifact
					.equals(reuseUnitTempModelCoreArtefact)) {
				String generateXmiIdChild = generateXmiId(baseElement2Handle,
						containedArtifact);
				((InternalMDFObject) containedArtifact)
						.mdfInternalSetXmiId(generateXmiIdChild);
				// do not add child to the integration, because not contained in
				// the package and does not create changes in the child
				// container
				delta.addToCreatedObjectsCollection(containedArtifact.getUUID());
			}
		}

		// call this method for all child containers as well
		Collection<MContainer<?>> childContainer = reuseUnitTempModelCoreArtefact
				.mdfGetMDFContainer().mdfGetChildContainer();
		for (MContainer<?> child : childContainer) {
			// Child containers recurse with a null integration list, so only the top-level
			// artefact joins the integration package while every nested root still gets a new
			// context UUID, a new xmiId and a created entry in the delta.
			modifyToPseudoReuse(baseElement2Handle, (MDFObject) child.mdfGetRoot(), delta, null);
		}
	}

	/**
	 * Collects the objects using reuseUnitArtifactCandidate that are neither
	 * checked out nor part of the root reuse unit of reuseUnit, plus the
	 * candidate's parent if it is not checked out.
	 * 
	 * @param reuseUnitArtifactCandidate
	 * @param reuseUnit
	 * @return
	 */
	private static Set<MDFObject> conflictArtefacts(
			MDFObject reuseUnitArtifactCandidate, MDFReuseUnit reuseUnit) {
		// Collects the objects that block handling the candidate: instances outside the root reuse
		// unit that are not checked out, plus the candidate's composite when it is not checked
		// out.
		Set<MDFObject> conflictArtefacts = new HashSet<MDFObject>();
		// An instance counts as a conflict only if it is not checked out, is not in the complete
		// core or boundary of the root reuse unit, and is not itself one of that root's reuse
		// units.
		Set<MDFObject> instances = MDFObjectUtil
				.getInstancesOfRUAggregationAndTypeObjects(reuseUnitArtifactCandidate);
		Set<MDFObject> fetchCompleteCoreAndBoundary = MDFReuseUnitUtility
				.fetchCompleteCoreAndBoundary(MDFReuseUnitUtility
						.getRootReuseUnit(reuseUnit));
		Set<MDFReuseUnit> allResuseUnits = new HashSet<MDFReuseUnit>();
		MDFReuseUnitUtility.getAllReuseUnitsRecursive(MDFReuseUnitUtility
				.getRootReuseUnit(reuseUnit), allResuseUnits);
		for (MDFObject requiresCheckinAndTypeObject : instances) {
			if (!((GMDObject) requiresCheckinAndTypeObject).isCheckedout()
					&& !fetchCompleteCoreAndBoundary
							.contains(requiresCheckinAndTypeObject)
					&& !allResuseUnits.contains(requiresCheckinAndTypeObject)) {
				conflictArtefacts.add(requiresCheckinAndTypeObject);
			}
		}
		// The candidate's composite also counts as a conflict when it exists and is not checked
		// out. An empty result means the candidate can be handled without touching foreign
		// objects.
		if (reuseUnitArtifactCandidate.refImmediateComposite() != null
				&& !reuseUnitArtifactCandidate.refImmediateComposite()
						.isCheckedout()) {
			conflictArtefacts.add(reuseUnitArtifactCandidate
					.refImmediateComposite());
		}
		return conflictArtefacts;
	}

	/**
	 * Generates a new xmiId via
	 * {@link MDFDeltaModelReplaceTransformation#generateXmiId}.
	 * 
	 * @param baseElement2Handle
	 *            {@link MDFReuseUnit} object in the baseModel which is the
	 *            current local head.
	 * @param tempModelArtefact
	 *            Artefact for which we look for a business xmiId.
	 * 
	 * @return
	 */
	private static String generateXmiId(MDFReuseUnit baseElement2Handle,
			MDFObject tempModelArtefact) {
		// The xmiId depends only on the two outermost packages, not on the artefact, so every call
		// gets a freshly generated value from the replace transformation.
		return MDFDeltaModelReplaceTransformation.generateXmiId(
				baseElement2Handle.mdfGetOutermostPackage(),
				tempModelArtefact.mdfGetOutermostPackage());
	}

	/**
	 * Get the MDFReuseUnitService from the running platform.
	 * 
	 * @return The ReuseUnit service or <code>null</code>
	 */
	private static IReuseUnitService getReuseUnitService() {
		BundleContext bundleContext = MDFLegacyUtilActivator.getDefault()
				.getBundle().getBundleContext();
		try {
			// A null filter matches every service registered under the interface name. Apart from
			// the first reference being returned, this method yields null after logging an error
			// or a syntax exception.
			ServiceReference[] serviceReferences = bundleContext
					.getServiceReferences(IReuseUnitService.class.getName(),
							null);
			// exactly one registered implementation is expected
			if (serviceReferences != null && serviceReferences.length <= 1) {
				return (IReuseUnitService) bundleContext
						.getService(serviceReferences[0]);
			}
			Log.errorMessage(new StringBuilder(
					"Wrong implementation number of service ").append(
					IReuseUnitService.class.getName()).toString());

		} catch (InvalidSyntaxException e) {
			Log.logException("Unable to get service-reference of {0}", e,
					IReuseUnitService.class.getName());
			return null;

		}
		return null;
	}
}
