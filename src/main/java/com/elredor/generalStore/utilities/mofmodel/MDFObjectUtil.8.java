package com.elredor.generalStore.utilities.mofmodel;

import aquintos.core.mm.container.MContainer;
import aquintos.core.mm.container.MContainerInstance;
import aquintos.core.mm.container.MContainerType;
import aquintos.log.Log;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.UUIDFactory;
import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.model.ICheckoutable;
import com.vector.annotations.obfuscation.Keep;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.jmi.model.Reference;
import javax.jmi.reflect.RefObject;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import vi.mdf.nodsl.modeling.util.container.MDFContainerUtil;

@Keep
public class MDFObjectUtil {

	private static final Set<Class<?>> BOXING_TYPES = new HashSet<Class<?>>(Arrays.asList(Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class, Boolean.class, Character.class, Void.class));

	/**
	 * finds and returns the (first) reference of the JMI Model which connects
	 * the two Classes via composition
	 * 
	 * @param parent
	 * @param elementClass
	 * @param roleName
	 *            if not null just roles with the given name will be returned,
	 *            otherwise the first found role will be provided without even
	 *            looking for other confirming roles.
	 * @return the first role found or the role with the given role name,
	 *         otherwise null.
	 */
	public static Reference getCompositReferenceFromParentToChild(MDFObject parent, Class<? extends MDFObject> elementClass, String roleName) {
		Set<Reference> references = MDFObjectUtil.getPossibleCompositeReferences(elementClass, parent);
		if (references.isEmpty()) {
			return null;
		}

		Reference reference = null;
		// roleName != null = return a reference with this role name
		// roleName == null = return the first found reference
		if (roleName != null) {
			for (Reference ref : references) {
				if (ref.getName().equals(roleName)) {
					reference = ref;
					break;
				}
			}
			if (reference == null) {
				return null;
			}
			return reference;
		} else {
			reference = references.iterator().next();
		}
		return reference;
	}

	/**
	 * 
	 * Checks if this object has a reuse.
	 * 
	 * @param mdfObject
	 *            the object to be checked.
	 * @return True if it has reuse, false otherwise.
	 */
	public static boolean isReUsed(MDFObject mdfObject) {
		MContainer<?> mdfContainer = mdfObject.mdfGetMDFContainer();
		if (mdfContainer != null) {
			MContainerType<?> mdfContainerType = mdfContainer.mdfGetContainerType();
			if (mdfContainerType != null) {
				//look if already persistent container instance exists
				if (mdfContainerType.mdfGetInstances().size() > 1) {
					return true;
				}

				//look if transient not persisted reuse exist
				if (mdfObject instanceof GMDObject) {
					GMDObject obj = (GMDObject) mdfObject;
					if (obj.hasReuse()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * checks, if the parent of the objects container has reuses
	 */
	public static boolean isParentReUsed(MDFObject mdfObject) {
		MContainer<?> mdfContainer = mdfObject.mdfGetMDFContainer();
		if (mdfContainer == null) {
			return false;
		}
		mdfContainer = mdfContainer.mdfGetParentContainer();
		if (mdfContainer != null) {
			MContainerType<?> mdfContainerType = mdfContainer.mdfGetContainerType();
			if (mdfContainerType != null) {
				if (mdfContainerType.mdfGetInstances().size() > 1) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns all elements which are reuses of this MDFObject.
	 * 
	 * @param mdfObject
	 *            which needs to be checked
	 * @return a Set of all Reuses of the given object, includes the given
	 *         object.
	 */
	public static <T_Result extends MDFObject> Set<T_Result> getReUsesOfObject(T_Result mdfObject) {
		return getReUsesOfObject(mdfObject, true);
	}

	/**
	 * Returns all Element which are reuses of this MDFObject.
	 * 
	 * @param mdfObject
	 *            which needs to be checked
	 * @param includeSelf
	 *            if true, the object itself will be included in the result set.
	 * @return a Set of all Reuses of the given object.
	 */
	public static <T_Result extends MDFObject> Set<T_Result> getReUsesOfObject(T_Result mdfObject, boolean includeSelf) {
		return getReUsesOfObject(mdfObject, includeSelf, false);
	}

	/**
	 * @param mdfObject
	 *            which needs to be checked
	 * @param includeSelf
	 *            if true, the object itself will be included in the result set.
	 * @param onlySameContext
	 *            if true, only the reuses in the same context will be returned.
	 *            The context is the parent reuse container and will be checked
	 *            only if the given object or the reuse candidate is a
	 *            versionObject_Versionable root. For other versionObjects or non
	 *            versionableObject the this method provides all reuses
	 *            (onlyContext is ignored).
	 * @return a Set of all Reuses of the given object, in a special context if
	 *         the onlySameContext parameter is true.
	 */
	public static <T_Result extends MDFObject> Set<T_Result> getReUsesOfObject(T_Result mdfObject, boolean includeSelf, boolean onlySameContext) {
		return getReUsesOfObject(mdfObject, includeSelf, onlySameContext, false);
	}

	/**
	 * In terms of autocheckout this method returns the Reuses of the given mdfObject.
	 * @param mdfObject - used to determine the uuid of the searched reuses
	 * @param includeSelf iff true, the given mdfObject will also be in the result
	 * @param <T_Result>
	 * @return the set of resulting reuses, mdfObject included if includeSelf is true
	 */
	public static <T_Result extends MDFObject> Set<T_Result> getReusesOfObjectConsideringAutoCheckoutForNewChildren(T_Result mdfObject, boolean includeSelf) {
		if(isReUsed(mdfObject)) {
			Set<T_Result> result = new HashSet<T_Result>();
			ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(mdfObject.getUUID());
			MContainer<?> container = mdfObject.mdfGetMDFContainer();
			final MContainerType<?> type = container.mdfGetContainerType();
			Collection<?> instances = type.mdfGetInstances();
			for (Object object : instances) {
				if (object instanceof MContainerInstance) {
					if (!includeSelf && container.equals(object)) {
						continue;
					}
					MContainerInstance<?> instance = (MContainerInstance<?>) object;
					MDFObject element = instance.mdfGetElementByTypeUUID(uuid.getObjectUUID());
					if (element != null) {
						if (MDFContainerUtil.isCheckOutOrSameReusedParentIsCheckedOut(container, instance)) {
							result.add((T_Result) mdfObject.getClass().cast(element));
						}
					}
				}
			}

			if (includeSelf) {
				result.add(mdfObject);
			}

			return Collections.unmodifiableSet(result);
		} else {
			if(includeSelf) {
				return Collections.singleton(mdfObject);
			}
		}
		return Collections.<T_Result>emptySet();
	}

	/**
	 * In terms of autocheckout the behavior of this method is a little bit different as the getReusesOfObjectConsideringAutoCheckoutForNewChildren method.
	 * @param mdfObject
	 * @param includeSelf
	 * @param <T_Result>
	 * @return the set of resulting reuses, mdfObject included if includeSelf is true
	 */
	public static <T_Result extends MDFObject> Set<T_Result> getReusesOfObjectConsideringAutoCheckoutForDelete(T_Result mdfObject, boolean includeSelf) {
		if(isReUsed(mdfObject)) {
			Set<T_Result> result = new HashSet<T_Result>();
			ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(mdfObject.getUUID());
			MContainer<?> container = mdfObject.mdfGetMDFContainer();
			final MContainerType<?> type = container.mdfGetContainerType();
			Collection<?> instances = type.mdfGetInstances();
			for (Object object : instances) {
				if (object instanceof MContainerInstance) {
					if (!includeSelf && container.equals(object)) {
						continue;
					}
					MContainerInstance<?> instance = (MContainerInstance<?>) object;
					MDFObject element = instance.mdfGetElementByTypeUUID(uuid.getObjectUUID());
					if (element != null) {
						if(element.mdfIsMDFContainerRoot()) {
							if (MDFContainerUtil.isSameReusedParentIsCheckedOut(container, instance)) {
								result.add((T_Result) mdfObject.getClass().cast(element));
							}
						} else {
							if(MDFContainerUtil.isCheckOutOrSameReusedParentIsCheckedOut(container, instance)) {
								result.add((T_Result) mdfObject.getClass().cast(element));
							}
						}
					}
				}
			}

			if (includeSelf) {
				result.add(mdfObject);
			}

			return Collections.unmodifiableSet(result);
		} else {
			if(includeSelf) {
				return Collections.singleton(mdfObject);
			}
		}
		return Collections.<T_Result>emptySet();
	}


	/**
	 * @param mdfObject
	 *            which needs to be checked
	 * @param includeSelf
	 *            if true, the object itself will be included in the result set.
	 * @param onlySameContext
	 *            if true, only the reuses in the same context will be returned.
	 *            The context is the parent reuse container and will be checked
	 *            only if the given object or the reuse candidate is a
	 *            versionObject_Versionable root. For other versionObjects or non
	 *            versionableObject the this method provides all reuses
	 *            (onlyContext is ignored).
	 * @param considerContextOfVersionObjectForNonVersionObjects
	 *            if true, and the given object is not a versionObject_Versionable
	 *            root, the context of the given object will be also taken into
	 *            account.
	 * @return a Set of all Reuses of the given object, in a special context if
	 *         the onlySameContext and by not versionObject_Versionable root objects the
	 *         considerContextOfVersionObjectForNonVersionObjects parameter is
	 *         true.
	 * @see #getReUsesOfObject(MDFObject, boolean, boolean)
	 */
	public static <T_Result extends MDFObject> Set<T_Result> getReUsesOfObject(T_Result mdfObject, boolean includeSelf,
			boolean onlySameContext, boolean considerContextOfVersionObjectForNonVersionObjects) {
		return getReUsesOfObject(mdfObject, includeSelf, onlySameContext, considerContextOfVersionObjectForNonVersionObjects, (Class<T_Result>) mdfObject
				.getClass());
	}

	/**
	 * @param mdfObject
	 *            which needs to be checked
	 * @param includeSelf
	 *            if true, the object itself will be included in the result set.
	 * @param onlySameContext
	 *            if true, only the reuses in the same context will be returned.
	 *            The context is the parent reuse container and will be checked
	 *            only if the given object or the reuse candidate is a
	 *            versionObject_Versionable root. For other versionObjects or non
	 *            versionableObject the this method provides all reuses
	 *            (onlyContext is ignored).
	 * @param considerContextOfVersionObjectForNonVersionObjects
	 *            if true, and the given object is not a versionObject_Versionable
	 *            root, the context of the given object will be also taken into
	 *            account.
	 * @param interfaceToCastTo
	 * @return a Set of all Reuses of the given object, in a special context if
	 *         the onlySameContext and by not versionObject_Versionable root objects the
	 *         considerContextOfVersionObjectForNonVersionObjects parameter is
	 *         true.
	 * @see #getReUsesOfObject(MDFObject, boolean, boolean)
	 */
	public static <T_Result extends MDFObject> Set<T_Result> getReUsesOfObject(T_Result mdfObject, boolean includeSelf,
			boolean onlySameContext, boolean considerContextOfVersionObjectForNonVersionObjects, Class<T_Result> interfaceToCastTo) {

		if (isReUsed(mdfObject)) {
			Set<T_Result> result = new HashSet<T_Result>();
			MContainer<?> container = mdfObject.mdfGetMDFContainer();
			final MContainerType<?> type = container.mdfGetContainerType();
			Collection<?> instances = type.mdfGetInstances();

			MDFOutermostPackage mdfGetOutermostPackage = mdfObject.mdfGetOutermostPackage();

			for (Object object : instances) {
				if (object instanceof MContainerInstance) {
					if (!includeSelf && container.equals(object)) {
						continue;
					}
					MContainerInstance<?> instance = (MContainerInstance<?>) object;
					MDFObject element = null;
					if (mdfObject.mdfIsMDFContainerRoot()) {
						element = instance.mdfGetRoot();
					} else {
						ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(mdfObject.getUUID());
						uuid.setContextUUID(instance.getUUID());
						element = mdfGetOutermostPackage.getElementByUUID(uuid.toString());
					}
					if (element != null) {
						if (!onlySameContext || (!considerContextOfVersionObjectForNonVersionObjects && !mdfObject.mdfIsMDFContainerRoot())
								|| isInSameContext(mdfObject, element, considerContextOfVersionObjectForNonVersionObjects)) {

							result.add(interfaceToCastTo.cast(element));
						}
					}
				}
			}

			if (includeSelf) {
				result.add(mdfObject);
			}

			return Collections.unmodifiableSet(result);
		} else {
			if (includeSelf) {
				return Collections.singleton(mdfObject);
			}
		}

		return Collections.emptySet();
	}

	/**
	 * Provides the context reuses of the given {@link MDFObject}
	 * <b>artifact</b> which have a reuse of the given <b>parent</b> as parent
	 * and share the same composition path to it as the artifact has to the
	 * parent.
	 * 
	 * @param artifact
	 *            - artifact to look for the reuses.
	 * @param parent
	 *            - reuses of this given element will be considered as
	 *            available parents.
	 * @param parentReuseToUse
	 *            - if not null, use this parent reuse for the composition path
	 *            calculation.
	 * @return the resulting set.
	 */
	public static Set<MDFObject> getReusesWithSameParentPath(MDFObject artifact, MDFObject parent, MDFObject parentReuseToUse) {

		Set<MDFObject> result = new HashSet<MDFObject>();
		final Set<MDFObject> parentReuses = parentReuseToUse == null ? getReUsesOfObject(parent, false) : Collections.singleton(parentReuseToUse);

		if (artifact == parent) {
			return parentReuses;
		}

		final Set<MDFObject> contextReusesOfArtifact = getReUsesOfObject(artifact, false, true);
		for (MDFObject contextReuse : contextReusesOfArtifact) {
			for (MDFObject parentReuse : parentReuses) {
				if (isParent(parentReuse, contextReuse) && hasSamePathToParent(artifact, parent, contextReuse, parentReuse)) {
					result.add(contextReuse);
					break;
				}
			}
		}

		return result;
	}

	private static boolean hasSamePathToParent(MDFObject artifact, MDFObject parent, MDFObject reuse, MDFObject parentReuse) {
		if (artifact == parent || reuse == parentReuse) {
			return isReuse(parent, parentReuse);
		} else {
			MDFObject artifactImmediateComposite = artifact.refImmediateComposite();
			MDFObject reuseImmediateComposite = reuse.refImmediateComposite();
			if (!isReuse(artifactImmediateComposite, reuseImmediateComposite)) {
				return false;
			}

			if (artifact.mdfIsMDFContainerRoot()) {
				// if artifact and reuse are roots of MDFContainer, I have to check the
				// local reuse sequence. For reuse of normal elements the
				// local reuse stuff is automatically done.
				if (artifact.mdfGetMDFContainer().mdfGetLocalReuseSequence() != reuse.mdfGetMDFContainer().mdfGetLocalReuseSequence()) {
					return false;
				}
			}

			return hasSamePathToParent(artifactImmediateComposite, parent, reuseImmediateComposite, parentReuse);
		}
	}

	/**
	 * Returns all elements which are reuses of this MDFObject.
	 * 
	 * @param mdfObject   which needs to be checked
	 * @param includeSelf if true, the object itself will be included in the result
	 *                    set. (this elements provides the local reuse sequence of
	 *                    the matching reuses)
	 * @param <T_Result>
	 * @return a Set of all Reuses of the given object with the same
	 *         {@link MContainer#mdfGetLocalReuseSequence()} as the given mdfObject,
	 *         includes the given object if includeSelf is true.
	 */
	public static <T_Result extends MDFObject> Set<T_Result> getReusesOfObjectWithSameLRS(T_Result mdfObject, boolean includeSelf) {
		Set<T_Result> result = new HashSet<T_Result>();
		ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(mdfObject.getUUID());
		MContainer<?> container = mdfObject.mdfGetMDFContainer();
		final MContainerType<?> type = container.mdfGetContainerType();
		Collection<?> instances = type.mdfGetInstances();
		for (Object object : instances) {
			if (object instanceof MContainerInstance) {
				if (!container.equals(object)) {
					MContainerInstance<?> instance = (MContainerInstance<?>) object;
					MDFObject element = instance.mdfGetElementByTypeUUID(uuid.getObjectUUID());
					if (element != null && isInSameContext(mdfObject, element)
							&& uuid.getLocalReuseSequence() == instance.mdfGetLocalReuseSequence()) {
						result.add((T_Result) mdfObject.mdfGetInterfaceClass().cast(element));
					}
				}
			}
		}

		if (includeSelf) {
			result.add(mdfObject);
		}

		return result;
	}

	/**
	 * Provides all elements contained in the instances of the reusable
	 * container of the predecessor revision of the given uuid. The revision of
	 * the given uuid is decremented by one.
	 * 
	 * @param outermost
	 * @param uuid
	 * @return a Set of all elements of the predecessor reuses. The Set is empty
	 *         if the revision is null or relative, not greater than 0, or no
	 *         predecessor container exists.
	 */
	public static Set<MDFObject> getGetAllPredecessorReuses(MDFOutermostPackage outermost, ComposedUUID uuid) {
		Set<MDFObject> result = new HashSet<MDFObject>();

		if (uuid.isRevisionNullOrRelativeRevision()) {
			return result;
		}

		if (uuid.isRelativeRevision() || !(uuid.getRevisionAsNumber() > 0)) {
			return result;
		}

		//decrement by one
		uuid.setRevision(String.valueOf(uuid.getRevisionAsNumber() - 1));
		String versionID = uuid.getVersionID();

		MContainerType<?> rootContainerByUUID = outermost.getReusableContainerByUUID(versionID);

		// collect the elements of all instances of the predecessor container
		if (rootContainerByUUID != null) {
			Collection<?> mdfGetInstances = rootContainerByUUID.mdfGetInstances();
			for (Object object : mdfGetInstances) {
				MContainerInstance<?> instance = (MContainerInstance<?>) object;
				result.addAll(instance.mdfGetContained());
			}
		}
		return result;

	}

	/**
	 * Returns the reuses of this MDFObject in the same context, grouped by the
	 * parent container of each reuse. The given object is mapped to its own
	 * parent container.
	 * 
	 * @param mdfObject
	 * @return a map from parent container to the reuses of this MDFObject.
	 */
	public static <T_Result extends MDFObject> Map<MContainer<?>, Set<T_Result>> getReusesOfObjectContextSensitive(T_Result mdfObject) {
		HashMap<MContainer<?>, Set<T_Result>> result = new HashMap<MContainer<?>, Set<T_Result>>();
		if (isReUsed(mdfObject)) {
			ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(mdfObject.getUUID());
			MContainer<?> container = mdfObject.mdfGetMDFContainer();

			final MContainerType<?> type = container.mdfGetContainerType();
			Collection<?> instances = type.mdfGetInstances();
			for (Object object : instances) {
				if (object instanceof MContainerInstance) {
					if (container.equals(object)) {
						// we don't want to return the MDFObject itself
						continue;
					}
					MContainerInstance<?> instance = (MContainerInstance<?>) object;
					MDFObject element = instance.mdfGetElementByTypeUUID(uuid.getObjectUUID());
					if (element != null) {
						if (isInSameContext(mdfObject, element)) {
							// get the parent container
							MContainer<?> parentContainer = element.mdfGetMDFContainer().mdfGetParentContainer();
							// if there is no entry in the map til now, create a
							// new set for the reuses of this MContainer
							if (!result.containsKey(parentContainer)) {
								result.put(parentContainer, new HashSet<T_Result>());
							}
							result.get(parentContainer).add((T_Result) mdfObject.mdfGetInterfaceClass().cast(element));
						}
					}
				}
			}
		}
		result.put(mdfObject.mdfGetMDFContainer().mdfGetParentContainer(), Collections.singleton(mdfObject));

		return result;
	}

	/**
	 * returns all MDF Elements with the given UUID
	 * 
	 * @param uuid
	 * @param outermost
	 * @return a collection of all MDF Elements with this UUID
	 */
	public static Collection<MDFObject> getReusesByUUID(String uuid, MDFOutermostPackage outermost) {
		Collection<MDFObject> result = new HashSet<MDFObject>();

		ComposedUUID uuidobj = ComposedUUIDParser.parseComposedUUID(uuid);

		String versionID = uuidobj.getVersionID();

		MContainerType<?> rootContainerByUUID = outermost.getReusableContainerByUUID(versionID);

		// find all reuse UUIDs
		if (rootContainerByUUID != null) {
			for (MContainerInstance<?> instance : rootContainerByUUID.mdfGetInstances()) {
				int lrs = instance.mdfGetLocalReuseSequence();
				String contextUuid = instance.getUUID();
				uuidobj.setLocalReuseSequence(uuidobj.isRoot() ? lrs : -1);
				uuidobj.setContextUUID(contextUuid);

				MDFObject reuse = outermost.getElementByUUID(uuidobj.toString());
				if (reuse != null) {
					result.add(reuse);
				}
			}
		}

		return result;
	}


	/**
	 * Copies the value of the given attribute of the given MDFObject to all
	 * its reuses. The given object itself is not changed.
	 * 
	 * @param mdfObject
	 *            the changed object.
	 * @param attribute
	 *            the attribute whose value need to be copied to all reuses of
	 *            the given value.
	 */
	public static void changeAttributeForAllReusesOfObjects(MDFObject mdfObject, String attribute) {
		changeAttributeForAllReusesOfObjects(mdfObject, attribute, mdfObject.mdfGetValue(attribute), false);
	}

	/**
	 * Changes the attribute for the attribute and all reuses of the given
	 * MDFObject.
	 * 
	 * @param mdfObject
	 *            the changed object.
	 * @param attribute
	 *            the attribute whose value need to be copied to all reuses of
	 *            reused objects of the given MDFObject.
	 * @param value
	 *            the value to be changed.
	 */
	public static void changeAttributeForAllReusesOfObjects(MDFObject mdfObject, String attribute, Object value) {
		changeAttributeForAllReusesOfObjects(mdfObject, attribute, value, true);
	}
	
	/**
	 * Changes the attribute for the attribute and all reuses of the given
	 * MDFObject.
	 * 
	 * @param mdfObject
	 *            the changed object.
	 * @param attribute
	 *            the attribute whose value need to be copied to all reuses of
	 *            reused objects of the given MDFObject.
	 * @param value
	 *            the value to be changed.
	 * @param includeSelf
	 */
	public static void changeAttributeForAllReusesOfObjects(MDFObject mdfObject, String attribute, Object value, boolean includeSelf) {
		Set<MDFObject> reUsesOfObject = MDFObjectUtil.getReUsesOfObject(mdfObject, includeSelf);
		for (MDFObject reuse : reUsesOfObject) {
			reuse.mdfSetValue(attribute, value);
		}
	}

	/**
	 * Check if the given MDFObject is checked out.
	 * 
	 * @param object
	 * @return
	 * @deprecated use {@link ICheckoutable#isCheckedout()}
	 */
	@Deprecated
	public static boolean isCheckedOut(ICheckoutable object) {
		return object.isCheckedout();
	}


	/**
	 * Check if the given MDFObject is checked in.
	 * 
	 * @param object
	 * @return
	 * @deprecated use !{@link ICheckoutable#isCheckedout()}
	 */
	@Deprecated
	public static boolean isCheckedIn(ICheckoutable object) {
		return !isCheckedOut(object);
	}


	/**
	 * Checks if the given Object is new (not saved to repository).
	 * 
	 * @param object
	 * @return
	 */
	public static boolean isNewObject(RefObject object) {
		return isNewObject(object.getXMIID());
	}

	/**
	 * Checks whether the UUID is new (not yet stored in the data base) or existing (already stored in the data base) based on its
	 * leading character (especially used for xmi-ids).
	 */
	public static boolean isNewObject(String xmiId) {
		return Character.isLetter(xmiId.charAt(0));
	}

	/**
	 * Checks if the given object is locked by another user.
	 * 
	 * @param elementToDelete
	 * @return
	 */
	public static boolean isLockedByOtherUser(RefObject elementToDelete) {
		if (elementToDelete != null && elementToDelete.refIsLockedByAnyUser()) {
			return !elementToDelete.refIsLockedByCurrentUser();
		}
		return false;
	}
	
	/**
	 * Checks whether the two MDFObjects are in same MDFContainer context.
	 * 
	 * @param firstObject first object for same context check
	 * @param secondObject second object for same context check
	 * @return <code>true</code>, iff the two objects are in same MDFContainer context, <code>false</code> otherwise
	 * @see #isInSameContext(MDFObject, MDFObject, boolean)
	 */
	public static boolean isInSameContext(MDFObject firstObject, MDFObject secondObject) {
		return isInSameContext(firstObject, secondObject, false);
	}

	/**
	 * Checks whether the two MDFObjects are in same MDFContainer context.
	 * 
	 * Two objects are in same context, if their containers have the same local reuse sequence and their different parent
	 * containers are instances of the same {@link MContainerType}.
	 * 
	 * @param firstObject a first object for same context check
	 * @param secondObject a second object for same context check
	 * @param considerContextOfVersionObjectRoot defines whether non versionable objects shall be only considered to be
	 *        in the same context if the versionable objects are in the same context
	 * @return <code>true</code>, iff the two objects are in same MDFContainer context, <code>false</code> otherwise
	 */
	public static boolean isInSameContext(MDFObject firstObject, MDFObject secondObject, boolean considerContextOfVersionObjectRoot) {
		if (!considerContextOfVersionObjectRoot && !(firstObject.mdfIsMDFContainerRoot() || secondObject.mdfIsMDFContainerRoot())) {

			// neither object is a container root: compare them as reuses
			return isReuse(firstObject, secondObject);
		}

		MContainer<?> firstObjectContainer = firstObject.mdfGetMDFContainer();
		if (firstObjectContainer == null) {
			return false;
		}
		MContainer<?> firstObjectParent = firstObjectContainer.mdfGetParentContainer();
		if (firstObjectParent == null) {
			// the root object has no parent => not in same context to other objects
			return false;
		}
		MContainer<?> secondObjectContainer = secondObject.mdfGetMDFContainer();
		if (secondObjectContainer == null) {
			return false;
		}
		if (secondObjectContainer.mdfGetLocalReuseSequence() != firstObjectContainer.mdfGetLocalReuseSequence()) {
			return false;
		}
		MContainer<?> secondObjectParent = secondObjectContainer.mdfGetParentContainer();
		if (firstObjectParent.equals(secondObjectParent)) {
			// both objects have the same parent container: not treated as same context
			return false;
		}
		if (secondObjectParent == null) {
			return false;
		}
		MContainerType<?> firstObjectParentContainerType = firstObjectParent.mdfGetContainerType();
		if (firstObjectParentContainerType == null) {
			return false;
		}

		return firstObjectParentContainerType.equals(secondObjectParent.mdfGetContainerType());
	}

	/**
	 * Checks whether the MDFObject is a Prototype object (i.e. attached to a {@link MContainerType}).
	 * 
	 * @param mdf
	 * @return <code>true</code>, iff the MDFObject is a Prototype object, otherwise <code>false</code>.
	 */
	public static boolean isPrototype(MDFObject mdf) {
		MContainer<?> container = mdf.mdfGetMDFContainer();
		return container instanceof MContainerType;

	}

	/**
	 * According to the Java Language Specification and its Javadoc a class is
	 * primitive if it ""represents a Java language primitive type"". For example this
	 * may be one of the following: <code>boolean, double, byte, short, int, float, long,
	 * char or void</code>. Furthermore the {@link String} must be considered as well 
	 * as theirs boxing types like {@link Integer}, {@link Double} etc. 
	 * 
	 * @param c part of reflection to detect if this class is primitive
	 * @return if the given class is a primitive the value true will be returned - otherwise false
	 */
	public static boolean isPrimitive(Class c) {
		return c.isPrimitive() || String.class.isAssignableFrom(c) || BOXING_TYPES.contains(c);
	}

	/**
	 * Extract the versionlessUUID of the given composed UUID-String and return
	 * it without Local reuse sequence (-1L), otherwise return the given uuid.
	 * 
	 * @param uuid
	 *            The uuid to be parsed.
	 * @return the versionless uuid without LRS (-1L) or the given uuid if it
	 *         could not be parsed.
	 */
	public static String getVersionLessUUID(String uuid) {
		try {
			return ComposedUUIDParser.extractVersionLessUUIDWithoutLRS(uuid);
		} catch (Exception e) {
			Log.logException("exception by parsing of uuid {1}: {0}", e, new Object[] { uuid });
		}
		return uuid;
	}

	/**
	 * @return returns the element of the given UUID. The Element is searched in the given repository or in all reuses of the given repository.
	 */
	public static MDFObject getObjectByVersionLessUUID(MDFOutermostPackage repository, String uuid) {
		MDFObject mdfObject = repository.getElementByUUID(uuid);
		if (mdfObject == null) {
			// try also reuses
			ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(uuid);
			MContainerInstance<?> containerInstance = repository.getReusedContainerByUUID(composedUUID.getContextUUID());
			if (containerInstance != null) {
				mdfObject = containerInstance.mdfGetElementByTypeUUID(composedUUID.getObjectUUID());
			}
		}
		return mdfObject;
	}

	/**
	 * Sets a new UUID for every reused container in the repository.
	 * @param repository
	 *            The repository where all reuses must get a new UUID.
	 */
	public static void createNewReusageUUIDs(MDFOutermostPackage repository) {

		Collection<MContainerInstance<?>> reusedContainers = repository.getReusedContainers();
		MContainerInstance[] containerInstances = reusedContainers.toArray(new MContainerInstance[reusedContainers.size()]);
		for (MContainerInstance<?> containerInstance : containerInstances) {
			setUUIDForContainer(repository, containerInstance, UUIDFactory.createUUID(), false);
		}
	}

}
