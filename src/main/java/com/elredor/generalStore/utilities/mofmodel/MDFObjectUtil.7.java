package com.elredor.generalStore.utilities.mofmodel;
import aquintos.log.Log;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mmregistry.IMetamodelIdentifier;
import aquintos.modelbridge.BridgeFactoryHelper;
import aquintos.utilities.ObjectUtils;
import aquintos.utilities.Pair;
import aquintos.utilities.status.ResultStatus;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;

import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.model.GMDObject;
import com.vector.annotations.obfuscation.Keep;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Classifier;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;
import javax.jmi.reflect.RefObject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.CloneEnvironment;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;
import vi.mdf.nodsl.modeling.util.IAssociationFilter;

/**
 * Helpers for merging, cloning and inspecting MDF model objects.
 */
@Keep
public class MDFObjectUtil {

	public static MultiStatus mergeReusedObjects(MDFObject survivingObject, MDFObject deletedObject,
			MultiStatus multiStatus, boolean checkClassifier) {
		try {
			// check if the merge is reuse, if so, make only an attribute and non reuse relation copy
			boolean isReuse = isReuse(survivingObject, deletedObject);
			if (!isReuse) {
				return mergeObjects(survivingObject, deletedObject, multiStatus, checkClassifier);
			}

			MultiStatus multistatus = multiStatus;
			if (multistatus == null) {
				multistatus = new MultiStatus("vi.mdf.nodsl.modeling.legacy.util", Status.OK, //$NON-NLS-1$
						Messages.getString("MDFObjectUtil.merge.multiStatus.message"), null); //$NON-NLS-1$
			}

			// check consistency
			boolean doItCheck = !getTypeClass(survivingObject).equals(getTypeClass(deletedObject));
			if (!checkClassifier) {
				doItCheck = false;
			}
			if (doItCheck || survivingObject.equals(deletedObject)) {
				String messageText = Messages.getString("MDFObjectUtil.mergeCancelled.message", //$NON-NLS-1$
						survivingObject.getUUID(), deletedObject.getUUID());
				multistatus.add(new Status(IStatus.CANCEL, "vi.mdf.nodsl.modeling.legacy.util", messageText)); //$NON-NLS-1$
				return multistatus;
			}

			try (MDFAutoCloseable closable = ((IInternalMDFOutermostPackage) survivingObject.mdfGetOutermostPackage())
					.execWithDisabledSyncContainers();
					// disable strategies
					final MDFAutoCloseable closable2 = ((IInternalMDFOutermostPackage) survivingObject
							.mdfGetOutermostPackage()).execWithDisabledModelChangeStrategies()) {

				// Walk through all childs and merge recursiv
				List<AssociationEnd> childrensAssociationEnd = getAvailableChildrensAssociationEnd(
						getTypeClass(survivingObject));
				for (AssociationEnd associationEnd : childrensAssociationEnd) {
					int upper = associationEnd.getMultiplicity().getUpper();
					if (upper == 1) {
						Object featureSurvivingObject = survivingObject.mdfGetValue(associationEnd.getName());
						if (featureSurvivingObject instanceof MDFObject) {
							Object featureDeletedObject = deletedObject.mdfGetValue(associationEnd.getName());
							if (featureDeletedObject instanceof MDFObject
									&& !featureSurvivingObject.equals(featureDeletedObject)) {
								// Recurive merge
								multistatus = mergeReusedObjects((MDFObject) featureSurvivingObject,
										(MDFObject) featureDeletedObject, multistatus, checkClassifier);
							}
						}
					} else {
						Object featureSurvivingObject = survivingObject.mdfGetValue(associationEnd.getName());
						if (featureSurvivingObject instanceof Collection) {
							Object featureDeletedObject = deletedObject.mdfGetValue(associationEnd.getName());
							if (featureDeletedObject instanceof Collection) {
								// merge all childs in collection
								for (Object survivorElement : new ArrayList<Object>(
										(Collection) featureSurvivingObject)) {
									for (Object deletedElement : new ArrayList<Object>(
											(Collection) featureDeletedObject)) {

										if (survivorElement instanceof MDFObject
												&& deletedElement instanceof MDFObject
												&& !((MDFObject) survivorElement).refIsRemoved()
												&& !((MDFObject) deletedElement).refIsRemoved()) {

											// Recurive merge if the current element has a different Identification
											if (!survivorElement.equals(deletedElement)) {

												boolean isReuseContainerRoot = ((MDFObject) survivorElement)
														.mdfIsMDFContainerRoot();
												if (isReuseContainerRoot
														&& isReuse((MDFObject) survivorElement, (MDFObject) deletedElement)) {

													multistatus = mergeReusedObjects((MDFObject) survivorElement,
															(MDFObject) deletedElement, multistatus, checkClassifier);
												} else {
													ComposedUUID uuidSpecSource = ComposedUUIDParser
															.parseComposedUUID(((MDFObject) survivorElement).getUUID());
													ComposedUUID uuidSpecTarget = ComposedUUIDParser
															.parseComposedUUID(((MDFObject) deletedElement).getUUID());

													// merge elements of the same version and reuse sequence
													if (ObjectUtils.equalsSafely(uuidSpecSource.getVersionID(),
															uuidSpecTarget.getVersionID()) && Objects.equals(
																	uuidSpecSource.getLocalReuseSequence(),
																	uuidSpecTarget.getLocalReuseSequence())) {
														multistatus = mergeObjects((MDFObject) survivorElement,
																(MDFObject) deletedElement, multistatus, checkClassifier);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}

				// copy all attributes and relations to the remaining element
				copyAllPossibleAttributes(survivingObject, deletedObject);
				copyAllPossibleRelations(survivingObject, deletedObject, true, false, false);

				// at last delete the deleted object
				if (!deletedObject.refIsRemoved()) {
					try {
						deletedObject.mdfDeleteInContext();
					} catch (GIllegalModelAccessException e) {
						String messageText = Messages.getString(
								"MDFObjectUtil.mergeAborted.notModifyable.message", //$NON-NLS-1$
								e.getProtectedObjectInfo().getUUID(),
								e.getProtectedObjectInfo().getMofClassName());
						Log.errorMessage(messageText, new Object[] { e.getProtectedObjectInfo() });
						MDFOutermostPackage outermostPackage = survivingObject.mdfGetOutermostPackage();
						MDFObject protectedElement = outermostPackage
								.getElementByUUID(e.getProtectedObjectInfo().getUUID());
						multistatus.add(new ResultStatus(IStatus.WARNING, "vi.mdf.nodsl.modeling.legacy.util", messageText, //$NON-NLS-1$
								e, protectedElement));
					}
				}
			}

			return multistatus;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	public static MDFObject getRootOfModel(MDFObject element) {
		MDFObject returnElement = element;
		MDFObject parent = element.refImmediateComposite();
		while (parent != null) {
			returnElement = parent;
			parent = returnElement.refImmediateComposite();
		}
		return returnElement;
	}

	/**
	 * This function returns a temporary outermost package without influence to the original package.
	 * 
	 * @param mdf
	 *            the original outermost package
	 * @return the outermost package of a newly created bridge for the same metamodel
	 */
	public static MDFOutermostPackage getTemporaryOutermostPackage(final MDFOutermostPackage mdf) {

		IMetamodelIdentifier metamodelIdentifier = mdf.getModelBridge().getMetamodelIdentifier();
		BundleContext bundleContext = FrameworkUtil.getBundle(MDFObjectUtil.class).getBundleContext();
		// create the bridge using the factory helper
		IMDFModelBridge<?, ?, ?> bridge = (IMDFModelBridge<?, ?, ?>) BridgeFactoryHelper
				.createBridge(bundleContext, metamodelIdentifier);
		// release the factory
		BridgeFactoryHelper.releaseBridgeFactory(bundleContext);

		return bridge.getGenericExtend();
	}

	public static Set<MDFObject> getDependentChildrenRecursivly(final MDFObject parent) {
		Set<MDFObject> result = new HashSet<MDFObject>();
		for (MDFObject child : parent.mdfGetElementContents()) {
			if (!child.mdfIsMDFContainerRoot()) {
				result.add(child);
				result.addAll(getDependentChildrenRecursivly(child));
			}
		}
		return result;
	}

	public static boolean isContentOfNearestCommonParentChangeable(final MDFObject pointToRestore,
			final MDFObject targetArtifact) {

		final MDFObject commonParent = MDFObjectUtil.findNearestCommonParent(pointToRestore, targetArtifact);

		if (commonParent != null && isChangeableRegardingCheckinState(commonParent)) {
			return true;
		}

		return false;
	}

	/**
	 * Checks whether the object is checked out, its container root was recreated locally or its UUID is a relative
	 * revision.
	 * 
	 * @param mdfObject
	 *            the object to check
	 * @return true if the object may be changed
	 */
	public static boolean isChangeableRegardingCheckinState(final MDFObject mdfObject) {
		if (mdfObject.mdfIsCheckedOut()) {
			return true;
		}

		final boolean isRoleInModelLoadedRecreated = ((GMDObject) mdfObject
				.mdfGetMDFContainer().mdfGetRoot()).isRecreatedLocally();
		if (isRoleInModelLoadedRecreated) {
			return true;
		}

		if (ComposedUUIDParser.parseComposedUUID(mdfObject.getUUID()).isRelativeRevision()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the NLS translated enums as an array
	 * 
	 * @param theEnum
	 *            MOF Enum Descriptor for which the value are searched for
	 * @return Array with NLS representation of the enum values
	 */
	public static String[] getNLSEnumValues(final EnumerationType theEnum) {

		final String[] values = getEnumValues(theEnum);
		final String[] nlsValues = new String[values.length];

		for (int i = 0; i < values.length; i++) {
			final String value = values[i];
			nlsValues[i] = theEnum.refNLSName(value);
		}

		return nlsValues;

	}

	/**
	 * Gets the meta class of element and all its superclasses.
	 * 
	 * @param element
	 * @return a collection of the element's meta class and its superclasses, the Collection is a HashSet
	 */
	public static Collection<Classifier> getAllSuperClasses(final RefObject element) {

		final Classifier metaClass = (Classifier) element.refMetaObject();
		return getAllSuperClasses(metaClass);
	}

	/**
	 * Discovers the classifier and all its superclasses and returns them as a collection.
	 * 
	 * @param classifier
	 * @return an unsorted collection of the classifier and its superclasses
	 */
	public static Collection<Classifier> getAllSuperClasses(final Classifier classifier) {
		final Set<Classifier> resultSet = new HashSet<Classifier>(50);
		getAllSuperClasses(resultSet, classifier);
		return resultSet;
	}

	/**
	 * Recursively adds the classifier and all its superclasses to the set
	 * 
	 * @param resultSet
	 * @param classifier
	 */
	private static void getAllSuperClasses(final Collection<Classifier> resultSet, final Classifier classifier) {

		resultSet.add(classifier);

		final List<MofClass> supertypes = classifier.getSupertypes();
		for (MofClass superclass : supertypes) {
			getAllSuperClasses(resultSet, superclass);
		}
	}

	/**
	 * Determines the open association ends of MDF-Objects and returns them. This operation needs a start org
	 * package for filter help.
	 * 
	 * @param orgPackage
	 * @param mdfObjects
	 * @return a Map of Source MDF-Objects with its open roles of this source.
	 */
	public static Map<MDFObject, Set<String>> findOpenAssociationEnds(final MDFOutermostPackage orgPackage,
			final List<MDFObject> mdfObjects, final MDFOutermostPackage tempOutermostPackage,
			final IAssociationFilter filter) {
		return findOpenAssociationEndsAndNoLockNeedingExternalRelations(orgPackage, mdfObjects, tempOutermostPackage,
				filter).getValue1();
	}

	/**
	 * Determines the open association ends of MDF-Objects and returns them. This operation needs a start org
	 * package for filter help.<br>
	 * Also it determines all target end of relation on source objects where complete complex needs no lock.
	 * 
	 * @param orgPackage
	 * @param mdfObjects
	 * @return a Pair of Maps 1. Map of Source MDF-Objects with its open roles of this source. 2. Map of Source
	 *         MDF-Objects with its where both end of relations needs no lock
	 */
	public static Pair<Map<MDFObject, Set<String>>, Map<MDFObject, Set<String>>> findOpenAssociationEndsAndNoLockNeedingExternalRelations(
			final MDFOutermostPackage orgPackage, final List<MDFObject> mdfObjects,
			final MDFOutermostPackage tempOutermostPackage, final IAssociationFilter filter) {

		return ExternalRelationsUtil.findOpenAssociationEndsAndNoLockNeedingExternalRelations(orgPackage, mdfObjects,
				tempOutermostPackage, filter, false);

	}

	/**
	 * Removes the package prefix from the FullQualifiedName. <br />
	 * <i>For example: com.elredor.model_proposal.Project => Project</i>
	 * 
	 * @param fullQuallifiedName
	 *            the Full Qualified Name
	 * @param useSecondParam
	 *            use the second last string
	 * @return a String without package name
	 */
	public static String removePackagePrefix(final String fullQuallifiedName, boolean useSecondParam) {
		if (fullQuallifiedName != null) {
			int lastPoint = fullQuallifiedName.lastIndexOf('.');
			if (lastPoint > 0) {
				if (!useSecondParam) {
					return fullQuallifiedName.substring(lastPoint + 1);
				} else {
					String className = fullQuallifiedName.substring(0, lastPoint);
					int indexPointBeforeClass = className.lastIndexOf('.');
					if (indexPointBeforeClass > 0) {
						return fullQuallifiedName.substring(indexPointBeforeClass + 1);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reuse mdf object in context
	 * 
	 * @param outermostPackage
	 * @param mdfObject
	 *            to use
	 * @return reused object
	 */
	@SuppressWarnings("unchecked")
	public static <T_Result extends MDFObject> T_Result cloneForReusage(MDFOutermostPackage outermostPackage,
			T_Result mdfObject) {
		List<MDFObject> outermostCloneList = MDFObjectUtil.cloneForReusage(outermostPackage,
				Collections.singletonList(mdfObject));
		if (!outermostCloneList.isEmpty()) {
			Class<T_Result> c = (Class<T_Result>) mdfObject.mdfGetInterfaceClass();
			return c.cast(outermostCloneList.get(0));
		} else {
			return null;
		}
	}

	/**
	 * Reuse mdf objects in context
	 * 
	 * @param outermostPackage
	 * @param mdfObjects
	 *            to use
	 * @return reused object(s)
	 */
	public static List<MDFObject> cloneForReusage(MDFOutermostPackage outermostPackage,
			List<MDFObject> mdfObjects) {

		CloneEnvironment cloneEnvironment = createDefaultCloneEnvironment(outermostPackage);
		return cloneForReusage(outermostPackage, mdfObjects, cloneEnvironment);
	}

	/**
	 * Reuse mdf object in context
	 * 
	 * @param outermostPackage
	 * @param mdfObject
	 *            to use
	 * @param copyExternalRelationsIfTargetNeedsNoLock
	 *            true if relation to objects without lock needed copied to the outermostPackage
	 * @return clone of all objects without relations
	 */
	public static List<MDFObject> cloneForReusage(MDFOutermostPackage outermostPackage,
			MDFObject mdfObject, boolean copyExternalRelationsIfTargetNeedsNoLock) {

		CloneEnvironment cloneEnvironment = createDefaultCloneEnvironment(outermostPackage);
		cloneEnvironment._copyExternalRelationsIfTargetNeedsNoLock = copyExternalRelationsIfTargetNeedsNoLock;

		return cloneForReusage(outermostPackage, Collections.singletonList(mdfObject), cloneEnvironment);
	}

	/**
	 * Reuse mdf object in context with additional clone parameter<br>
	 * disables the changeMarkers and defaultMarkers if needed.
	 * 
	 * @param outermostPackage
	 * @param mdfObjects
	 *            to use
	 * @param copyExternalRelations
	 *            open associations will be copied
	 * @param copyContextAttributes
	 *            not only the attributes of the pure object will copied, also other context and interface attributes.
	 * @param copyExternalRelationsIfTargetNeedsNoLock
	 *            external relations will copied, but only if the target object needs no lock
	 * @param disableChangmarkers
	 *            the changemarkers will be disabled during the operations
	 * @param disableDefaultMarkers
	 *            the defaultMarkers will be disabled during the operations
	 * @return reused object(s)
	 */
	public static List<MDFObject> cloneForReusage(MDFOutermostPackage outermostPackage,
			List<MDFObject> mdfObjects, boolean copyExternalRelations, boolean copyContextAttributes,
			boolean copyExternalRelationsIfTargetNeedsNoLock, boolean disableChangmarkers,
			boolean disableDefaultMarkers) {

		CloneEnvironment cloneEnvironment = createDefaultCloneEnvironment(outermostPackage);
		cloneEnvironment._copyExternalRelations = copyExternalRelations;
		cloneEnvironment._copyContextAttributes = copyContextAttributes;
		cloneEnvironment._fillOpenAssociationsSet = true;
		cloneEnvironment._copyExternalRelationsIfTargetNeedsNoLock = copyExternalRelationsIfTargetNeedsNoLock;
		cloneEnvironment._disableSetChangeMarker = disableChangmarkers;
		cloneEnvironment._disableSetDefaultMarker = disableDefaultMarkers;

		return cloneForReusage(outermostPackage, mdfObjects, cloneEnvironment);
	}

	/**
	 * Reuse mdf object in context with additional clone parameter
	 * 
	 * @param outermostPackage
	 * @param mdfObjects
	 *            to use
	 * @param copyExternalRelations
	 *            open associations will be copied
	 * @param copyContextAttributes
	 *            not only the attributes of the pure object will copied, also other context and interface attributes.
	 * @param copyExternalRelationsIfTargetNeedsNoLock
	 *            external relations will copied, but only if the target object needs no lock
	 * @return reused object(s)
	 */
	public static List<MDFObject> cloneForReusage(MDFOutermostPackage outermostPackage,
			List<MDFObject> mdfObjects, boolean copyExternalRelations, boolean copyContextAttributes,
			boolean copyExternalRelationsIfTargetNeedsNoLock) {

		CloneEnvironment cloneEnvironment = createDefaultCloneEnvironment(outermostPackage);
		cloneEnvironment._copyExternalRelations = copyExternalRelations;
		cloneEnvironment._copyContextAttributes = copyContextAttributes;
		cloneEnvironment._fillOpenAssociationsSet = true;
		cloneEnvironment._copyExternalRelationsIfTargetNeedsNoLock = copyExternalRelationsIfTargetNeedsNoLock;

		return cloneForReusage(outermostPackage, mdfObjects, cloneEnvironment);
	}

	/**
	 * Reuse mdf object in context with additional clone parameter
	 * 
	 * @param outermostPackage
	 * @param mdfObjects
	 *            to use
	 * @param copyExternalRelations
	 *            open associations will be copied
	 * @param copyContextAttributes
	 *            not only the attributes of the pure object will copied, also other context and interface attributes.
	 * @return reused object(s)
	 */
	public static List<MDFObject> cloneForReusage(MDFOutermostPackage outermostPackage,
			List<MDFObject> mdfObjects, boolean copyExternalRelations, boolean copyContextAttributes) {

		CloneEnvironment cloneEnvironment = createDefaultCloneEnvironment(outermostPackage);
		cloneEnvironment._copyExternalRelations = copyExternalRelations;
		cloneEnvironment._copyContextAttributes = copyContextAttributes;
		cloneEnvironment._fillOpenAssociationsSet = true;

		return cloneForReusage(outermostPackage, mdfObjects, cloneEnvironment);
	}

	static List<MDFObject> cloneForReusage(MDFOutermostPackage outermostPackage,
			List<MDFObject> mdfObjects, CloneEnvironment cloneEnvironment) {
		try {
			List<MDFObject> result = new ArrayList<>(1);
			cloneEnvironment._cloneRelations = false;
			try (MDFAutoCloseable coc = ((IInternalMDFOutermostPackage) outermostPackage)
					.execWithDisabledReloadingOfRichTexts()) {

				if (!cloneEnvironment._disableSetChangeMarker) {
					if (cloneEnvironment._disableSetDefaultMarker) {
						try (MDFAutoCloseable dfaValue2 = ((IInternalMDFOutermostPackage) outermostPackage)
								.execWithDisabledDefaultMarkerAttributeSetting()) {
							result = innerClone(mdfObjects, cloneEnvironment);
						}
					} else {
						result = innerClone(mdfObjects, cloneEnvironment);
					}
				} else {
					try (MDFAutoCloseable changemarkerAutocloseable = ((IInternalMDFOutermostPackage) outermostPackage)
							.execWithDisabledChangedMarkerSetting()) {

						if (cloneEnvironment._disableSetDefaultMarker) {
							try (MDFAutoCloseable dfaValue2 = ((IInternalMDFOutermostPackage) outermostPackage)
									.execWithDisabledDefaultMarkerAttributeSetting()) {
								result = innerClone(mdfObjects, cloneEnvironment);
							}
						} else {
							result = innerClone(mdfObjects, cloneEnvironment);
						}
					}
				}
			}

			return result;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	private static List<MDFObject> innerClone(List<MDFObject> mdfObjects, CloneEnvironment cloneEnvironment) {

		Collection<MDFObject> needsClones = getRootsOfDisjunctSubtreesAndDeleteChilds(mdfObjects);
		List<MDFObject> result = new ArrayList<>(needsClones.size());
		MDFObject last = null;
		for (MDFObject startMdfObject : needsClones) {
			last = ((InternalMDFObject) startMdfObject).mdfClone(cloneEnvironment).getClone();
			result.add(last);
		}
		// one pass to clone all relations of the clone environment
		if (last != null) {
			((InternalMDFObject) last).cloneRelations(cloneEnvironment);
		}
		return result;
	}

	static CloneEnvironment createDefaultCloneEnvironment(MDFOutermostPackage outermostPackage) {
		return CloneEnvironment.reuse(outermostPackage);
	}

	/**
	 * Reuse mdf object in context with external relations
	 * 
	 * @param outermostPackage
	 * @param mdfObject
	 *            to use
	 * @return reused object
	 */
	@SuppressWarnings("unchecked")
	public static <T_Result extends MDFObject> T_Result cloneForReusageWithExternalRelations(
			MDFOutermostPackage outermostPackage, T_Result mdfObject) {

		CloneEnvironment createDefaultCloneEnvironment = createDefaultCloneEnvironment(outermostPackage);
		createDefaultCloneEnvironment._copyExternalRelations = true;
		List<MDFObject> outermostCloneList = cloneForReusage(outermostPackage,
				Collections.singletonList(mdfObject), createDefaultCloneEnvironment);
		if (!outermostCloneList.isEmpty()) {
			Class<T_Result> c = (Class<T_Result>) mdfObject.mdfGetInterfaceClass();
			return c.cast(outermostCloneList.get(0));
		} else {
			return null;
		}

	}

	/**
	 * Returns all possible containment references for the given parent and child
	 * 
	 * @param child
	 * @param possibleParent
	 * @return a Set of possible references
	 */
	public static Set<Reference> getPossibleCompositeReferences(final MDFObject child,
			final MDFObject possibleParent) {
		return getPossibleCompositeReferences(child.getClass(), possibleParent);
	}

	/**
	 * Returns all possible containment references for the given parent and child-class
	 * 
	 * @param elementClass
	 * @param possibleParent
	 * @return a Set of possible references
	 */
	public static Set<Reference> getPossibleCompositeReferences(
			final Class<? extends MDFObject> elementClass, final MDFObject possibleParent) {

		boolean assignableFrom;
		final Set<Reference> parentChildRelations = new HashSet<>();

		final List<Reference> compositeReferences = getAvailableChildrenReferences(possibleParent);
		for (final Reference reference : compositeReferences) {

			// retrieve the class for the relation of the parent
			Class<?> clazz;
			clazz = possibleParent.mdfGetFeatureType(reference.getName());

			if (Collection.class.isAssignableFrom(clazz)) {
				clazz = possibleParent.mdfGetFeatureElementType(reference.getName());
			}

			assignableFrom = clazz.isAssignableFrom(elementClass);
			if (assignableFrom) {
				// reference is possible for parent
				parentChildRelations.add(reference);
			}
		}

		return parentChildRelations;
	}
}
