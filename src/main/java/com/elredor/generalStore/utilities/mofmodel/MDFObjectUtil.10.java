package com.elredor.generalStore.utilities.mofmodel;

import aquintos.core.mm.container.MContainer;
import aquintos.core.mm.container.MContainerInstance;
import aquintos.core.mm.container.MContainerType;
import aquintos.utilities.Pair;
import aquintos.utilities.collections.Generifier;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.UUIDFactory;

import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.vector.annotations.obfuscation.Keep;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;
import javax.jmi.reflect.CompositionCycleException;
import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.ext.MDFReuseUnit;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;

@Keep
public class MDFObjectUtil {

	/**
	 * Filters the reuses from a collection and returns only the first
	 * occurence of each element
	 * 
	 * @param collectionToFilter
	 *            the collection from which double reuses should be removed
	 * @return a set not containing elements with the same MContainerType
	 */
	public static <T extends MDFObject> Set<T> filterMultipleReusesFromCollection(
			Collection<T> collectionToFilter) {
		Set<T> filteredElements = new HashSet<T>();
		Set<MContainerType<?>> allreadyUsedContainerTypes = new HashSet<MContainerType<?>>();

		for (T mdfObject : collectionToFilter) {
			MContainerType<?> mdfGetContainerType = mdfObject.mdfGetMDFContainer().mdfGetContainerType();
			if (allreadyUsedContainerTypes.add(mdfGetContainerType)) {
				filteredElements.add(mdfObject);
			}
		}

		return filteredElements;
	}

	public static MDFObject getMDFObjectByContainerAndTypeUUID(String uuid, MDFOutermostPackage outermostPackage) {
		MDFObject result = outermostPackage.getElementByUUID(uuid);

		if (result == null) {
			ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(uuid);
			MContainerInstance<?> containerInstance = outermostPackage
					.getReusedContainerByUUID(composedUUID.getContextUUID());
			if (containerInstance != null) {
				Collection<MDFObject> contained = containerInstance.mdfGetContained();
				if (composedUUID.getObjectUUID() != null) {
					for (MDFObject mdfObject : contained) {
						ComposedUUID containedUUID = ComposedUUIDParser.parseComposedUUID(mdfObject.getUUID());
						if (composedUUID.getObjectUUID().equals(containedUUID.getObjectUUID())) {
							return mdfObject;
						}
					}
				}
			}
		}

		return result;
	}

	private static final MDFObject.IRevisionIncrementor NEW_BRANCH_REVISION_INCREMENTOR = new MDFObject.IRevisionIncrementor() {
		@Override
		public String incrementRevision(String oldRevision) {
			return "0";
		}
	};

	/**
	 * Switches the artifact to be in revision "0" of a new created branch. This
	 * uses a default name (-) for the new branch.
	 *
	 * @param artifact
	 *            the MDFObject to switch to revision 0 in a new branch
	 */
	public static final IStatus createInitialRevisionAndVariant(MDFObject artifact) {
		return createInitialRevisionAndVariant(artifact, "-");
	}

	/**
	 * Switches the artifact to be in revision "0" of a new created branch.
	 * 
	 * @param branchName
	 *            the user defined name of the branch
	 * @param artifact
	 *            the MDFObject to switch to revision 0 in a new branch
	 */
	public static final IStatus createInitialRevisionAndVariant(MDFObject artifact, String branchName) {

		String theBranchName = branchName;
		IStatus checkArtifactForInitialRevisionAndVariant = checkArtifactForInitialRevisionAndVariant(artifact);
		if (!checkArtifactForInitialRevisionAndVariant.isOK()) {
			if (checkArtifactForInitialRevisionAndVariant.getSeverity() == IStatus.WARNING) {
				Collection<MDFObject> children = artifact.mdfGetMDFContainer().mdfGetContained();
				for (Iterator<MDFObject> iterator = children.iterator(); iterator.hasNext();) {
					MDFObject contained = iterator.next();
					InternalMDFObject internalContained = (InternalMDFObject) contained;
					internalContained.mdfUpdateUUIDForContainer();
				}
				return checkArtifactForInitialRevisionAndVariant;
			} else {
				return checkArtifactForInitialRevisionAndVariant;
			}
		}

		MDFObject parent = artifact.refImmediateComposite();
		if (parent != null && "-".equals(theBranchName) && artifact.refIsNewObject()) {
			String branchId = parent.mdfGetBranch();
			if (branchId != null) {
				String newBranchName = (String) artifact.mdfGetOutermostPackage().getBranchesUuid2NameMap()
						.get(branchId);
				if (newBranchName != null && !"-".equals(newBranchName)) {
					theBranchName = newBranchName;
				}
			}
		}

		String uuid = artifact.getUUID();
		String objectUUID = ComposedUUIDParser.extractObjectUUID(uuid);

		String branch = objectUUID;
		artifact.mdfGetOutermostPackage().addBranchUuid2Name(branch, theBranchName);

		MDFObject.IRevisionIncrementor revisionIncrementor = new MDFObject.IRevisionIncrementor() {
			@Override
			public String incrementRevision(String oldRevision) {
				if (oldRevision == null || "".equals(oldRevision)) {
					return "0";
				} else {
					return oldRevision;
				}
			}
		};

		artifact.mdfMorphToRevisionBranch(revisionIncrementor, branch, true, false);
		return Status.OK_STATUS;
	}

	public static final IStatus createInitialRevision(MDFObject artifact) {
		if (artifact.mdfGetOutermostPackage().hasReusableContainerSupport() && artifact.mdfIsMDFContainerRoot()) {
			ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(artifact.getUUID());
			if (composedUUID.getRevision() == null) {
				artifact.mdfMorphToRevisionBranch(NEW_BRANCH_REVISION_INCREMENTOR, null, true, false);
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Switches the artifact to be in revision "0" of a new created branch.
	 *
	 * @param branchUUID
	 *            the uuid of the new branch
	 * @param artifact
	 *            the MDFObject to switch to revision 0 in a new branch
	 */
	public static final IStatus setInitialRevisionAndVariant(MDFObject artifact, String branchUUID) {

		IStatus checkArtifactForInitialRevisionAndVariant = checkArtifactForInitialRevisionAndVariant(artifact);
		if (!checkArtifactForInitialRevisionAndVariant.isOK()) {
			return checkArtifactForInitialRevisionAndVariant;
		}
		artifact.mdfMorphToRevisionBranch(NEW_BRANCH_REVISION_INCREMENTOR, branchUUID, true, false);
		return Status.OK_STATUS;
	}

	private static IStatus checkArtifactForInitialRevisionAndVariant(MDFObject artifact) {
		if (artifact == null || artifact.getUUID() == null) {
			return Status.CANCEL_STATUS;
		}

		if (!artifact.mdfIsMDFContainerRoot()) {
			return Status.CANCEL_STATUS;
		}

		ComposedUUID parsedUUID = ComposedUUIDParser.parseComposedUUID(artifact.getUUID());
		if (parsedUUID.getRevision() != null && !parsedUUID.getRevision().isEmpty()
				&& parsedUUID.getBranchUUID() != null) {
			return new Status(IStatus.WARNING, "unknown", "initial branch and revision existing");
		}
		return Status.OK_STATUS;
	}

	public static List<MDFObject> getCheckedOutContextFreezingPointChildren(MDFObject parent) {
		List<MDFObject> children = new ArrayList<>();
		getAllChildrenRecursive(parent, children);

		List<MDFObject> contextFreezingPointChildren = new ArrayList<>();
		for (MDFObject mdfObject : children) {
			if (mdfObject.mdfIsContextFreezingPoint()) {
				contextFreezingPointChildren.add(mdfObject);
			}
		}

		return contextFreezingPointChildren;
	}

	public static MDFObject getContextFreezingPointParent(MDFObject child) {
		MDFObject parent = child.refImmediateComposite();
		while (parent != null) {
			if (parent.mdfIsContextFreezingPoint()) {
				return parent;
			}
			parent = parent.refImmediateComposite();
		}
		return null;
	}

	public static void setChildrenContextFreezingPoint(MDFObject parent, boolean isContextFreezingPoint) {

		List<MDFObject> contextFreezingPointChildren = getCheckedOutContextFreezingPointChildren(parent);

		for (MDFObject contextFreezingPointChild : contextFreezingPointChildren) {
			if (contextFreezingPointChild.mdfIsCheckedOut()) {
				contextFreezingPointChild.mdfSetContextFreezingPoint(isContextFreezingPoint);
			}
		}
	}

	/**
	 * Consider checkout status and context freezing points the following method
	 * calculates if one attribute can be in changed mode or not. The only one
	 * open mode is the simple context freezing point which denies the change of
	 * the context attribute values.
	 */
	public static boolean areContextAttributeChangeable(MDFObject mdfObject, String attribute) {

		if (mdfObject.mdfIsContextFreezingPointAttribute(attribute) && !mdfObject.mdfIsCheckedOut()) {
			return false;
		}

		MDFObject contextFreezingPointParent = getContextFreezingPointParent(mdfObject);
		if (contextFreezingPointParent != null) {
			return contextFreezingPointParent.mdfIsCheckedOut();
		}

		return mdfObject.mdfIsCheckedOut();
	}

	/**
	 * Removes reuses from the object. The containers of all reuses in the same
	 * context are moved to a new reusable container type. If the old type had a
	 * branch, the new type gets a new branch named "-" in revision "0".
	 * 
	 * @param mdfObject
	 *            the object to release from reuses
	 * @param handleChildContainers
	 *            whether child containers are released first
	 */
	public static void releaseObjectFromReuses(MDFObject mdfObject, boolean handleChildContainers) {
		int objectStatusFlagConsideredForUndo = ((IInternalMDFOutermostPackage) mdfObject.mdfGetOutermostPackage())
				.getObjectStatusFlagConsideredForUndo();
		((IInternalMDFOutermostPackage) mdfObject.mdfGetOutermostPackage())
				.addObjectStatusFlagConsideredForUndo(32);

		try {
			if (!isReUsed(mdfObject)) {
				return;
			}

			if (handleChildContainers) {
				Collection<MContainer<?>> childContainers = mdfObject.mdfGetMDFContainer().mdfGetChildContainer();

				for (MContainer<?> childContainer : childContainers) {
					releaseObjectFromReuses(childContainer.mdfGetRoot(), true);
				}
			}

			MDFOutermostPackage outermostPackage = mdfObject.mdfGetOutermostPackage();
			MContainer<?> mdfContainer = mdfObject.mdfGetMDFContainer();

			MContainerType<?> oldContainerType = mdfContainer.mdfGetContainerType();
			MContainerType<?> newContainerType = oldContainerType.clone();
			if (oldContainerType.mdfGetBranch() != null) {
				newContainerType.mdfSetBranch(UUIDFactory.createUUID());
				newContainerType.mdfSetRevision("0");
				outermostPackage.addBranchUuid2Name(newContainerType.mdfGetBranch(), "-");
			}

			String newObjectUUID = UUIDFactory.createUUID();
			ComposedUUID composedUUID = new ComposedUUID(null, newObjectUUID, true, newContainerType.mdfGetRevision(),
					newContainerType.mdfGetBranch(), -1);
			newContainerType.setUUID(composedUUID.toString());

			Set<MDFObject> reUsesOfObjectSameContext = getReUsesOfObject(mdfObject, true, true);

			for (MDFObject reuseInSameContext : reUsesOfObjectSameContext) {
				@SuppressWarnings("unchecked")
				MContainerInstance<?> containerInstance = (MContainerInstance<?>) reuseInSameContext
						.mdfGetMDFContainer();
				outermostPackage.removeReusedContainer(containerInstance);
				oldContainerType.mdfRemoveInstance(containerInstance);
				newContainerType.mdfAddInstance(containerInstance);
			}

			outermostPackage.addReusableContainer(newContainerType);

			for (MDFObject reuseInSameContext : reUsesOfObjectSameContext) {
				((InternalMDFObject) reuseInSameContext).mdfUpdateUUIDForContainer(true);

				for (MDFObject contained : reuseInSameContext.mdfGetMDFContainer().mdfGetContained()) {
					contained.setCheckoutStatus(true);
				}
			}
		} finally {
			((IInternalMDFOutermostPackage) mdfObject.mdfGetOutermostPackage())
					.setObjectStatusFlagConsideredForUndo(objectStatusFlagConsideredForUndo);
		}
	}

	public static boolean isOnPathToRoot(MDFObject parentToCheck, MDFObject childToCheck) {
		MDFObject currentChild = childToCheck;
		while (currentChild != null) {
			if (currentChild == parentToCheck) {
				return true;
			}
			currentChild = currentChild.refImmediateComposite();
		}
		return false;
	}

	public static List<MDFObject> getAllParentsStableOrder(MDFObject object) {
		List<MDFObject> thisParents = new ArrayList<>();
		MDFObject parentObject = object.refImmediateComposite();
		while (parentObject != null) {
			thisParents.add(parentObject);
			parentObject = parentObject.refImmediateComposite();
		}
		return thisParents;
	}

	public static Set<MDFObject> getAllParents(MDFObject object) {
		Set<MDFObject> thisParents = new HashSet<MDFObject>();
		MDFObject parentObject = object.refImmediateComposite();
		while (parentObject != null) {
			thisParents.add(parentObject);
			parentObject = parentObject.refImmediateComposite();
		}
		return thisParents;
	}

	/**
	 * Returns the interface class of the given object.
	 * 
	 * @param refObject
	 *            the RefObject to check the class of.
	 * @return the class of the given object (from MDF-API!), or {@code null}
	 *         for {@code null}
	 */
	@SuppressWarnings("unchecked")
	public static <T_RefObject extends RefObject> Class<? extends T_RefObject> getInterfaceClass(
			T_RefObject refObject) {
		if (refObject == null) {
			return null;
		}
		return (Class<? extends T_RefObject>) ((MDFObject) refObject).mdfGetInterfaceClass();
	}

	/**
	 * Uses {@link #getObjectByVersionLessUUID(MDFOutermostPackage, String)}
	 * 
	 * @param uuid
	 *            the uuid of the element to get
	 * @return the object with the given uuid, if not existing {@code null}
	 */
	@Deprecated
	public static MDFObject getElementByUUIDWithoutRevision(String uuid, MDFOutermostPackage outermost) {
		return getObjectByVersionLessUUID(outermost, uuid);
	}

	public static Map<Boolean, List<RefObject>> getChildrenReferencedInReuseUnit(MDFReuseUnit reuseUnit) {
		Map<Boolean, List<RefObject>> result = new HashMap<>();

		Collection<MDFObject> coreArtefacts = reuseUnit.mdfGetReuseUnitCore();
		Collection<MDFObject> boundaryArtefacts = reuseUnit.mdfGetReuseUnitBoundary();

		getChildrenReferencedInReuseUnit(result, coreArtefacts, boundaryArtefacts, true);
		getChildrenReferencedInReuseUnit(result, boundaryArtefacts, coreArtefacts, false);
		return result;
	}

	private static void getChildrenReferencedInReuseUnit(Map<Boolean, List<RefObject>> result,
			Collection<MDFObject> iterationArtefacts, Collection<MDFObject> otherArtefacts, boolean isCore) {
		for (MDFObject coreArtefact : iterationArtefacts) {
			Set<MDFObject> allParents = getAllParents(coreArtefact);
			for (MDFObject mdfObject : allParents) {
				/*
				 * Because of boundary objects we have only to go to the next
				 * parents, which are in our group
				 */
				if (iterationArtefacts.contains(mdfObject) || otherArtefacts.contains(mdfObject)) {

					List<RefObject> list = result.get(isCore);
					if (list == null) {
						list = new ArrayList<>();
						result.put(isCore, list);
					}
					list.add(coreArtefact);
				}
			}
		}
	}

	public static Set<String> getXmiIdFromObjects(Collection<? extends RefObject> objects) {
		Set<String> result = new HashSet<>(objects.size() * 4 / 3 + 1);

		for (RefObject object : objects) {
			if (object.refIsRemoved()) {
				continue;
			}

			result.add(object.getXMIID());
		}

		return result;
	}

	public static boolean isReusableChild(MDFObject parent, MDFObject potentialChild) {
		try {
			parent.checkForReuseInHierarchy(potentialChild);
			return true;
		} catch (GIllegalModelAccessException | CompositionCycleException e) {
			// case: Wrong MC/MR combination
			// instead return a 'false' as expected return value
			return false;
		}
	}

	/**
	 * Returns whether <code>object1</code> is a reuse of <code>object2</code>.
	 *
	 * @param object1
	 *            The first MDFObject which should be compared with the
	 *            <code>object2</code>
	 * @param object2
	 *            The second MDFObject
	 */
	@Deprecated
	public static boolean isReuse(MDFObject object1, MDFObject object2) {
		return object1.isReuseOf(object2);
	}

	public static boolean isParent(MDFObject parent, MDFObject child) {
		if (getParentChildHierarchyDifference(parent, child) > 0) {
			return true;
		}
		return false;
	}

	public static int getParentChildHierarchyDifference(MDFObject parent, MDFObject child) {
		int hierarchy = 0;
		MDFObject composite = child.refImmediateComposite();
		while (composite != null) {
			hierarchy++;
			if (composite == parent) {
				return hierarchy;
			}
			composite = composite.refImmediateComposite();
		}
		return -1;
	}

	/**
	 * Returns the first parent of type the given parentType. If no parent could
	 * be found, returns {@code null}.
	 *
	 * @param child
	 *            The {@link MDFObject} for which we search the parent.
	 * @param parentType
	 *            The type of the parent.
	 *
	 * @param <T_Result>
	 *            The type of the parent we search for.
	 * @return The first parent of the given type or {@code null}.
	 */
	public static <T_Result extends MDFObject> T_Result getParent(MDFObject child,
			Class<T_Result> parentType) {
		MDFObject composite = child.refImmediateComposite();
		while (composite != null && !composite.mdfGetInterfaceClass().equals(parentType)) {
			composite = composite.refImmediateComposite();
		}
		return parentType.cast(composite);
	}

	public static void collectAllChildReuseUnits(MDFReuseUnit startReuseUnit, Collection<MDFReuseUnit> allReuseUnits) {
		allReuseUnits.add(startReuseUnit);
		for (MDFReuseUnit childReuseUnit : startReuseUnit.mdfGetContainedReuseUnits()) {
			collectAllChildReuseUnits(childReuseUnit, allReuseUnits);
		}
	}

	public static String[] getEnumValues(EnumerationType enumType) {
		List<String> values = Generifier.cast(String.class, enumType.getLabels());
		return values.toArray(new String[values.size()]);
	}

	public static List<Pair<String, String>> getEnumValuesWithNLS(EnumerationType enumType) {
		String[] values = getEnumValues(enumType);
		List<Pair<String, String>> nlsValues = new ArrayList<Pair<String, String>>(values.length);
		for (String value : values) {
			String nlsValue = enumType.refNLSName(value);
			nlsValues.add(new Pair<String, String>(value, nlsValue));
		}
		return nlsValues;
	}

	public static Pair<String, String> getRelationName(RefObject refObjectOne, RefObject refObjectTwo) {

		Collection<Reference> allReferences = getAllReferences((MofClass) refObjectOne.refMetaObject());
		for (Reference reference : allReferences) {
			AssociationEnd referencedEnd = reference.getReferencedEnd();

			AssociationEnd exposedEnd = getExposedEnd(referencedEnd);
			if (exposedEnd == null) {
				continue;
			}

			String exposedEndName = exposedEnd.getName();
			String referencedEndName = referencedEnd.getName();

			boolean refOneHasRole = refObjectOne.refHasRole(referencedEndName);
			boolean refTwoHasRole = refObjectTwo.refHasRole(exposedEndName);

			if (refOneHasRole && refTwoHasRole) {
				Object refOneGetValue = refObjectOne.refGetValue(referencedEndName);
				if (refOneGetValue instanceof Collection) {
					for (Object object : (Collection<?>) refOneGetValue) {
						// Note: intentional idendity check, want to handle
						// instanced elements correctly.
						if (object == refObjectTwo) {
							refOneGetValue = object;
							break;
						}
					}
				}
				Object refTwoGetValue = refObjectTwo.refGetValue(exposedEndName);
				if (refTwoGetValue instanceof Collection) {
					for (Object object : (Collection<?>) refTwoGetValue) {
						// Note: intentional idendity check, want to handle
						// instanced elements correctly.
						if (object == refObjectOne) {
							refTwoGetValue = object;
							break;
						}
					}
				}
				boolean isConnected = refObjectTwo.equals(refOneGetValue) && refObjectOne.equals(refTwoGetValue);

				if (isConnected) {
					return new Pair<String, String>(referencedEndName, exposedEndName);
				}
			}
		}
		return null;
	}

	public static List<String> getSeparatedRelationNamesAsChain(String relation) {

		if (relation == null) {
			return Collections.emptyList();
		}

		if (relation.indexOf('.') == -1) {
			return Arrays.asList(new String[] { relation });
		}
		String[] splittedRelations = relation.split(Pattern.quote("."));
		return Arrays.asList(splittedRelations);
	}

	public static AssociationEnd getExposedEnd(AssociationEnd referenceEnd) {

		Association assoc = (Association) referenceEnd.getContainer();

		List<AssociationEnd> assocEnds = new LinkedList<AssociationEnd>();

		addContentsOfType(assoc.getContents(), AssociationEnd.class, assocEnds);

		assocEnds.remove(referenceEnd);

		return assocEnds.get(0);
	}

	public static void addContentsOfType(Collection<Object> sourceCollection, Class type, Collection targetCollection) {
		addContentsOfType(sourceCollection, new Class[] { type }, targetCollection);
	}

	public static void addContentsOfType(Collection sourceCollection, Class[] types, Collection targetCollection) {
		Iterator iter = sourceCollection.iterator();
		while (iter.hasNext()) {
			Object sourceObject = iter.next();
			for (Class type : types) {
				if (type.isInstance(sourceObject)) {
					targetCollection.add(sourceObject);
				}
			}
		}
	}

	/**
	 * If there are no common parents, it returns true.
	 * 
	 * @param thisObject
	 *            the first object
	 * @param otherObject
	 *            the second object, which has to be checked
	 * @return true if the first object and the second object are reused in the
	 *         same context or both common parents are not in the same context
	 *         or there are no common parents
	 */
	public static boolean isReusedInSameContext(MDFObject thisObject, MDFObject otherObject) {
		Map<String, MDFObject> thisParents = new HashMap<>();
		MDFObject parentObject = thisObject;
		while (parentObject != null) {
			thisParents.put(parentObject.mdfGetVersionID(), parentObject);
			parentObject = parentObject.refImmediateComposite();
		}
		parentObject = otherObject;

		while (parentObject != null) {
			if (thisParents.containsKey(parentObject.mdfGetVersionID())) {
				if (thisParents.get(parentObject.mdfGetVersionID()) == parentObject) {
					return true;
				} else {
					// Parents are differnet objects, although they belong to
					// the same context
					return false;
				}
			}
			parentObject = parentObject.refImmediateComposite();
		}

		return true;
	}

	public static boolean isRenameOfBranchAllowed(MDFObject mdfObject) {
		boolean isBranchRenameAllowed = allowRenameBranch(mdfObject);
		if (isBranchRenameAllowed && isReUsed(mdfObject)) {
			Set<MDFObject> reuseChilds = getReUsesOfObject(mdfObject, false);
			for (MDFObject reuse : reuseChilds) {
				if (!allowRenameBranch(reuse)) {
					return false;
				}
			}
		}
		return isBranchRenameAllowed;
	}

}
