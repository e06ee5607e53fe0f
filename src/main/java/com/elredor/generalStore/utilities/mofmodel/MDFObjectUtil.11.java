package com.elredor.generalStore.utilities.mofmodel;

import aquintos.core.mm.container.MContainer;
import aquintos.core.mm.container.MContainerType;
import aquintos.log.Log;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mdf.dblayer.IDynamicLoadService;
import aquintos.utilities.Pair;
import aquintos.utilities.collections.Generifier;
import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.model.MDFRuntimeException;
import com.vector.annotations.obfuscation.Keep;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.Classifier;
import javax.jmi.model.Import;
import javax.jmi.model.MofClass;
import javax.jmi.model.Namespace;
import javax.jmi.model.Reference;
import javax.jmi.model.Tag;
import javax.jmi.reflect.RefObject;
import lombok.SneakyThrows;
import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFBaseObject;
import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFFeatured;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.ext.MDFTag;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;

/**
 * Helper class for MOF Model.
 */
@Keep
public class MDFObjectUtil {

    private static final boolean DISABLE_REQUIRES_SHARED_LOCK_TAG = Boolean.getBoolean("disableRequiresSharedLockTag");

	/**
	 * Checks whether the branch of the given object may still be renamed: the object has a branch at revision "0",
	 * was not recreated locally and is either new or on a branch that does not exist in the DB yet.
	 * 
	 * @param mdfObject
	 *            MDFObject to check
	 * @return true if the branch may be renamed
	 */
	private static boolean allowRenameBranch(MDFObject mdfObject) {
		boolean branchIdIsValid = mdfObject.mdfGetBranch() != null && mdfObject.mdfGetBranch().length() > 0;
		boolean isValidRevision = "0".equals(mdfObject.mdfGetRevision());
		boolean isRecreatedLocally = mdfObject instanceof GMDObject && ((GMDObject) mdfObject).isRecreatedLocally();
		boolean isNewObject = mdfObject.refIsNewObject();
		boolean isNewBranch = mdfObject.isCheckedout() && !mdfObject.mdfIsCheckedOutInDB();
		if (branchIdIsValid && isValidRevision && !isRecreatedLocally && (isNewObject || isNewBranch)) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the given role means a typeOf relation.
	 * 
	 * @param source
	 *            MDFObject
	 * @param roleName
	 *            Name of the role
	 * @return true if role is a typeOf role
	 */
	public static boolean isTypeOfRole(MDFObject source, String roleName) {
		return source.mdfGetTypeOfRelationNames().contains(roleName);
	}

	/**
	 * Check if the given role means an opposite side to a typeOf relation
	 * 
	 * @param artifact
	 *            MDFObject
	 * @param roleName
	 *            Name of the role
	 * @return true if role is opposite side to a typeOf relation
	 */
	public static boolean isOppositeTypeOfRole(MDFObject artifact, String roleName) {
		return artifact.mdfGetOppositeTypeOfRelationNames().contains(roleName);
	}

	/**
	 * Check whether a given associationEnd is a complex type association.
	 * 
	 * @param associationEnd
	 *            Given association end to check composite tag.
	 * @param targetClass
	 *            The target type of the association.
	 * @return true if it is complex type, false otherwise
	 */
	public static boolean isComplexType(AssociationEnd associationEnd, MofClass targetClass) {
		if (hasTag(associationEnd.getTag(), MDFTag.TYPE_OF)) {
			return hasTag(targetClass.getTag(), MDFTag.COMPLEX_TYPE);
		}

		return false;
	}

	/**
	 * Check whether a given class is tagged as complex type.
	 * 
	 * @param targetClass
	 *            The class to check.
	 * @return true if it is complex type, false otherwise
	 */
	public static boolean isComplexType(MofClass targetClass) {
		return hasTag(targetClass.getTag(), MDFTag.COMPLEX_TYPE);
	}

	/**
	 * Is it necessary to perform an exclusive lock for the parent when adding composite children.
	 *
	 * @param parent
	 *            The parent to check.
	 * @param compositeChildren
	 *            One or more children that will be added.
	 * @return true if a full lock on the parent is needed prior to adding compositeChildren.
	 */
	public static boolean isExclusiveLockForParentNeeded(MDFObject parent,
			Collection<? extends RefObject> compositeChildren) {
		boolean fullLockOnParentNeeded = false;

		for (RefObject refObject : compositeChildren) {
			Reference referenceFromParentToChild = getCompositReferenceFromParentToChild(parent, ((MDFObject) refObject).getClass(),
					null);

			if (referenceFromParentToChild != null) {
				if (referenceFromParentToChild.getMultiplicity().getUpper() == 1) {
					fullLockOnParentNeeded = true;
				}
			}
		}
		return fullLockOnParentNeeded;
	}

	/**
	 * Calculates the next valid localReuseSequence
	 *
	 * @param parent
	 *            The parent to add
	 * @param artifact
	 *            The artifact to add
	 *
	 * @return local reuse Sequence always as a consistent number.
	 */
	public static int calculateLocalReuseSequenceNumber(final MDFObject parent, final MDFObject artifact) {

		if (!hasLrsConflict(parent.mdfGetMDFContainer(), artifact.mdfGetMDFContainer())) {
			return artifact.mdfGetMDFContainer().mdfGetLocalReuseSequence();
		}

		MContainer<?> mdfGetMDFContainer = parent.mdfGetMDFContainer();
		int localReuseSequence = -1;

		for (final MContainer<?> childContainer : mdfGetMDFContainer.mdfGetChildContainer()) {
			final MContainerType<?> childContainerType = childContainer.mdfGetContainerType();

			if ((artifact.mdfGetMDFContainer().mdfGetContainerType() == childContainerType)
					&& (childContainer != artifact.mdfGetMDFContainer())) {
				// Container an identischer Position gefunden
				localReuseSequence = Math.max(childContainer.mdfGetLocalReuseSequence(), localReuseSequence);
			}
		}

		// Locale Reuse Sequence inkrementieren und setzen
		localReuseSequence++;

		return localReuseSequence;
	}

	private static boolean hasLrsConflict(final MContainer<?> parentContainer, final MContainer<?> artifactContainer) {
		boolean found = false;

		int lrsToCheck = artifactContainer.mdfGetLocalReuseSequence();
		// loop through all children
		for (final MContainer<?> childContainer : parentContainer.mdfGetChildContainer()) {
			final MContainerType<?> childContainerType = childContainer.mdfGetContainerType();

			if ((artifactContainer.mdfGetContainerType() == childContainerType) && (childContainer != artifactContainer)) {
				// Container an identischer Position gefunden
				if (childContainer.mdfGetLocalReuseSequence() == lrsToCheck) {
					found = true;
					break;
				}
			}
		}

		return found;
	}
	
	public static boolean containsMDFObjectProxies(MDFObject artifact) {
		IDynamicLoadService dynamicLoadService = artifact.mdfGetOutermostPackage().getDB().getDynamicLoadService();
		if (dynamicLoadService != null) {
			return dynamicLoadService.anyUnresolvedProxiesBelow(artifact, Integer.MAX_VALUE);
		}
		return false;
	}

	/**
	 * Checks whether the child can be added to the parent via a composite reference (i.e. via one or more containment relations).
	 * 
	 * @param child
	 *            the child
	 * @param parent
	 *            the parent
	 * @return <code>true</code> if the child can be added
	 */
	public static boolean canBeAddedAsCompositeChild(MDFObject child, MDFObject parent) {
		Reference parentChildReference = getParentChildReference(child, parent);
		if (parentChildReference != null) {
			return true;
		}
		return false;
	}

	public static Reference getParentChildReference(MDFObject child, MDFObject parent) {
		Set<Reference> possibleComplexTypeReferences = getPossibleCompositeReferences(child, parent);

		// return the first reference that is not a single-valued reference already filled with a child
		for (Reference pctr : possibleComplexTypeReferences) {
			if (pctr.getMultiplicity().getUpper() != 1 || !parent.mdfHasChildren(pctr.getName())) {
				return pctr;
			}
		}
		return null;
	}

    public static boolean isRequiresSharedLockTagEnabled() {
        return !DISABLE_REQUIRES_SHARED_LOCK_TAG;
    }

	/**
	 * Get a list of roleNames that the parent can be typed as this.
	 * 
	 * @param instance
	 *            the current object that will be typed
	 * @param type
	 *            the type object that will be set
	 * @return collection of rolenames
	 */
	public static Collection<Pair<String, Class<?>>> getTypeOfRoleNames(MDFObject instance, MDFObject type) {
		Collection<Pair<String, Class<?>>> roles = new ArrayList<Pair<String, Class<?>>>();

		for (String typeOfRelationName : instance.mdfGetTypeOfRelationNames()) {
			Class<?> mdfGetFeatureType = instance.mdfGetFeatureType(typeOfRelationName);
			if (Collection.class.isAssignableFrom(mdfGetFeatureType)) {
				mdfGetFeatureType = instance.mdfGetFeatureElementType(typeOfRelationName);
			}

			if (mdfGetFeatureType.isAssignableFrom(type.getClass())) {
				roles.add(new Pair<String, Class<?>>(typeOfRelationName, mdfGetFeatureType));
			}
		}

		return roles;
	}

	@SuppressWarnings("unchecked")
	public static void assignTypeToInstance(MDFObject instance, MDFObject type, String typeOfRoleName) {
		if (typeOfRoleName != null) {
			Object value = instance.mdfGetValue(typeOfRoleName);
			if (value instanceof Collection<?>) {
				if (!((Collection<?>) value).contains(type)) {
					((Collection<MDFObject>) value).add(type);
				}
			} else {
				instance.mdfSetValue(typeOfRoleName, type);
			}
		} else {
			Log.errorMessage("Cannot identify typeOf role name! Instance: {0} Type: {1}", instance.getUUID(), type.getUUID());
		}

	}

	public static <T_RefObject extends RefObject> List<T_RefObject> filterCollectionOnType(
			Collection<? extends RefObject> sourceCollection, Class<? extends RefObject> typeClass) {
		Class<?>[] classes = { typeClass };

		return filterCollectionOnType(sourceCollection, classes);
	}

	public static <T_RefObject extends RefObject> List<T_RefObject> filterCollectionOnType(
			Collection<? extends RefObject> sourceCollection, Class<?>[] typeClasses) {
		List<T_RefObject> filtered = new ArrayList<T_RefObject>();
		addContentsOfType(sourceCollection, typeClasses, filtered);
		return filtered;
	}

	/**
	 * Returns the java interface for the corresponding MofClass from an MDFOutermost package
	 * 
	 * @param mofClass
	 *            MofClass to convert to java interface
	 * @return java interface representing the mofclass, or null if not found
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static MDFClass<?> getMDFClass(MDFOutermostPackage outermost, Classifier mofClass) {
		Class<? extends MDFClass<?>> classClass = (Class<? extends MDFClass<?>>) (Class) outermost.getXMIReader().getClassClass(getNsURI(mofClass),
				mofClass.getName());

		MDFBaseObject metaObject = outermost.getMetaObject(classClass);

		if (metaObject instanceof MDFClass) {
			return (MDFClass<?>) metaObject;

		}
		return null;
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	public static <T extends MDFObject> MDFClass<T> getMDFClass(MDFOutermostPackage repository, Class<T> interfaceType) {
		return repository.getMetaObjectProxyFromInterface(interfaceType);
	}

	public static <T extends MDFObject> MDFClass<T> getMDFClassSafe(MDFOutermostPackage repository,
			Class<? extends MDFClass<T>> interfaceType) {
		if (!isClassInOutermost(repository, interfaceType)) {
			return null;
		}
		return repository.getMetaObjectProxy(interfaceType);
	}

	public static MDFOutermostPackage getRepository(RefObject someRefObject) {
		return ((MDFObject) someRefObject).mdfGetOutermostPackage();
	}

	public static MDFObject findReuseInContainer(MContainer<?> container, MDFObject artifactToFind) {
		// klasse holen
		MDFObject mdfObject = container.mdfGetElementByTypeUUID(artifactToFind.mdfGetTypeUUID());
		// am container of class suchen
		if (mdfObject != null) {
			return mdfObject;
		}
		// rekursiv

		Collection<MContainer<?>> childContainer = container.mdfGetChildContainer();
		for (MContainer<?> child : childContainer) {
			mdfObject = findReuseInContainer(child, artifactToFind);
			if (mdfObject != null) {
				return mdfObject;
			}
		}

		return null;
	}
	
	/**
	 * Compute the "fully-qualified" (aka unique) rolename for a given MDFFeatured class.  
	 * 
	 * @param sourceClass
	 *            instance to check
	 * @param roleName
	 *            rolename to check
	 * @return a fully-qualified rolename
	 */
	public static String getFullyQualifiedRolenameForMDFFeatured(MDFFeatured sourceClass, String roleName) {
		StringBuilder builder = new StringBuilder();
		String className = ((MofClass) sourceClass.refMetaObject()).getName();
		int lastDotPos = className.lastIndexOf('.');
		if (lastDotPos > -1) {
			builder.append(className.substring(lastDotPos + 1)).append(".");
		} else {
			builder.append(className).append(".");
		}
		builder.append(shortenName(roleName));
		return builder.toString();
	}
	
	/**
	 * Determines all attributes of the given class that are of type 'RichText'.
	 * 
	 * @param className
	 *            the name of the class to check
	 * @param modelBridge
	 *            the model bridge which can find the class
	 * @return all attributes of the given class that are of type 'RichText'
	 */
	public static Set<Attribute> getAllRichTextAttribtues(String className,
			IMDFModelBridge<?, ?, ?> modelBridge) {
		MofClass mofClass = null;
		try {
			mofClass = getMetaObject(className, modelBridge);
		} catch (Exception e) {
			Log.logExceptionSilent("Couldn't find MofClass for object class name: "
					+ className, e);
		}

		if (mofClass != null) {
			return getAllRichTextAttribtues(mofClass);
		}

		return Collections.<Attribute> emptySet();
	}
	
	/**
	 * Determines all attributes that are of type 'RichText'.
	 * 
	 * @param mofClass
	 *            the class to find the attributes in
	 * @return all attributes of the given class that are of type 'RichText'
	 */
	public static Set<Attribute> getAllRichTextAttribtues(MofClass mofClass) {
		Set<Attribute> richTextAttributes = new HashSet<Attribute>();

		if (mofClass != null) {
			Set<Attribute> attributes = getAllAttributes(mofClass);

			for (Attribute attribute : attributes) {

				// Is this type a RichTextType?
				Classifier classifier = attribute.getType();
				if ("RichText".equals(classifier.getName())) {
					richTextAttributes.add(attribute);
				}

			}

			return richTextAttributes;
		}

		return richTextAttributes;
	}

	public static Set<String> getAllRichTextAttribtuesNames(MofClass mofClass) {
		Set<String> richTextAttributes = new HashSet<String>();

		if (mofClass != null) {
			Set<Attribute> attributes = getAllAttributes(mofClass);

			for (Attribute attribute : attributes) {

				// Is this type a RichTextType?
				Classifier classifier = attribute.getType();
				if ("RichText".equals(classifier.getName())) {
					richTextAttributes.add(attribute.getName());
				}

			}

			return richTextAttributes;
		}

		return richTextAttributes;
	}

	@SuppressWarnings("unchecked")
	public static void addChild(MDFObject parent, MDFObject child,
			String referenceName) {
		Object oldValue = parent.refGetValue(referenceName);
		if (oldValue instanceof Collection) {

			@SuppressWarnings("rawtypes")
			Collection col = (Collection) oldValue;
			col.add(child);
		} else {
			parent.refSetValue(referenceName, child);
		}
	}

	public static void createBranchName(MDFObject artifact, String branchUUID) {
		createBranchName(artifact, branchUUID, false);
	}

	public static void createBranchName(MDFObject artifact, String branchUUID,
			boolean searchCreatedParentsRecursive) {
		MDFObject parent = (MDFObject) artifact.refImmediateComposite();

		String theBranchName = "-";
		if (parent != null && artifact.refIsNewObject()) {
			String branchId = (String) parent.mdfGetBranch();

			if (branchId != null) {
				String newBranchName = (String) artifact.mdfGetOutermostPackage().getBranchesUuid2NameMap().get(branchId);

				if (newBranchName == null && searchCreatedParentsRecursive) {
					createBranchName(parent, branchId, true);
					newBranchName = (String) artifact.mdfGetOutermostPackage().getBranchesUuid2NameMap().get(branchId);
				}

				if (newBranchName != null && !"-".equals(newBranchName)) {
					theBranchName = newBranchName;
				}
			}			
		}

		artifact.mdfGetOutermostPackage().addBranchUuid2Name(branchUUID, theBranchName);
	}
	
    /**
     * Collects all Instances that should be checked out together with this mdfObject.
     * @param mdfObject The mdfObject to collect the froms from.
     * @return the instances that are not checked out yet
     */
    public static Set<MDFObject> collectInstanceOfOrRequiredCheckout(final MDFObject mdfObject) {
        final HashSet<MDFObject> result = new HashSet<MDFObject>();
        collectInstanceOfOrRequiredCheckout(mdfObject, result);
        return result;
    }

    /**
     * Collects all Instances that should be checked out together with this mdfObject.
     * @param mdfObject The mdfObject to collect the froms from.
     */
    public static void collectInstanceOfOrRequiredCheckout(final MDFObject mdfObject, final Set<MDFObject> objectsToCheckout) {

        final Collection<Pair<AssociationEnd, AssociationEnd>> associationEnds = getAssociationEnds(mdfObject);
        final Set<MDFObject> instancesToCheckout = new HashSet<MDFObject>();

        for (final Pair<AssociationEnd, AssociationEnd> ends : associationEnds) {
            
			final AssociationEnd associationEnd = ends.getValue2();
            
			final List<Tag> tags = Generifier.cast(ends.getValue1().getTag());
            for (final Tag tag : tags) {
                
				final String tagId = tag.getTagId();
                
				if (MDFTag.TYPE_OF.getTagName().equals(tagId) || MDFTag.REQUIRES_CHECKIN.getTagName().equals(tagId)) {                    
					
					if (mdfObject.refIsRemoved() == true) {
                        // Element is not part of the mdf tree anymore so
                        // nothing should be checked out.
                        continue;
                    }

                    final Object referencedElement = mdfObject.mdfGetValue(associationEnd.getName());
                    if (referencedElement instanceof MDFObject) {
                        if (!isCheckedOut((MDFObject) referencedElement)) {
                            instancesToCheckout.add((MDFObject) referencedElement);
                            break;
                        }
                    } else if (referencedElement instanceof Collection) {
                        final Collection<?> referencedElements = (Collection<?>) referencedElement;
                        for (final Object object : referencedElements) {
                            if (object instanceof MDFObject) {
                                if (!isCheckedOut((MDFObject) object)) {
                                    instancesToCheckout.add((MDFObject) object);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
        objectsToCheckout.addAll(instancesToCheckout);

    }

    /**
     * Collects all Instances referenced from this mdfObject via typeOf or requiresCheckin ends.
     * @param mdfObject The mdfObject to collect the froms from.
     * @return the referenced instances
     */
    public static Set<MDFObject> collectTypeOfInstances(final MDFObject mdfObject) {

        final Collection<Pair<AssociationEnd, AssociationEnd>> associationEnds = getAssociationEnds(mdfObject);
        final Set<MDFObject> result = new HashSet<MDFObject>();

        for (final Pair<AssociationEnd, AssociationEnd> ends : associationEnds) {
            final AssociationEnd associationEnd = ends.getValue2();
            final List<Tag> tags = Generifier.cast(ends.getValue1().getTag());
            for (final Tag tag : tags) {
                final String tagId = tag.getTagId();
                if (MDFTag.TYPE_OF.getTagName().equals(tagId) || MDFTag.REQUIRES_CHECKIN.getTagName().equals(tagId)) {
                    // Element is not part of the mdf tree anymore so
                    // nothing should be checked out.
                    if (mdfObject.refIsRemoved() == true) {
                        continue;
                    }

                    final Object referencedElement = mdfObject.mdfGetValue(associationEnd.getName());
                    if (referencedElement instanceof MDFObject) {
                        result.add((MDFObject) referencedElement);
                        break;

                    } else if (referencedElement instanceof Collection) {
                        final Collection<?> referencedElements = (Collection<?>) referencedElement;
                        for (final Object object : referencedElements) {
                            if (object instanceof MDFObject) {
                                result.add((MDFObject) object);
                            }
                        }
                        break;
                    }
                }
            }
        }
        return result;

    }
    
    /**
     * check whether object in the containers above the given object has invisibles object below
     * @param addedMDFObject MDFObject to check context
     * @return true if invisible reuse
     */
    public static boolean hasInvisibleContextReuse(final MDFObject addedMDFObject) {
    	if (!addedMDFObject.mdfGetOutermostPackage().isRightsManagementActive()) {
    		return false;
    	}

		final MDFObject parent = (MDFObject) addedMDFObject.refImmediateComposite();
		if (parent != null && MDFObjectUtil.hasInvisibleReuse(parent)) {
			return true;
		}
    	
    	return hasInvisibleReuseInternal(addedMDFObject, true);
    }

	/**
	 * is there already a reuse of a addedMDFObject which is invisible
	 * 
	 * @param addedMDFObject
	 *            MDFObject to check
	 * @return true if the mdf object has a reuse which is invisible
	 */
	public static boolean hasInvisibleReuse(final MDFObject addedMDFObject) {
		if (!addedMDFObject.mdfGetOutermostPackage().isSyncContainers()) {
			return false;
		}

		if (!addedMDFObject.mdfGetOutermostPackage().isRightsManagementActive()) {
			return false;
		}

		// check that uuid exists
		if (addedMDFObject.getUUID() == null) {
			return false;
		}

		if (((GMDObject)addedMDFObject).hasInvisibleReuse()) {
			return true;
		} 
		return hasInvisibleReuseInternal(addedMDFObject, false);
		
	}

	@SneakyThrows
	@SuppressWarnings("unchecked")
	private static boolean hasInvisibleReuseInternal(final MDFObject addedMDFObject, boolean onlySameContext) {
		// search for reuses objects
		Set<MDFObject> reUsesOfObject;
		MDFOutermostPackage repository = addedMDFObject.mdfGetOutermostPackage();
		
		try (MDFAutoCloseable state = ((IInternalMDFOutermostPackage)repository).execWithAuthorityManagementDisabled()) {
			reUsesOfObject = (Set<MDFObject>) getReUsesOfObject(
					addedMDFObject, false, onlySameContext, false, MDFObject.class);
		}

		for (final MDFObject reuse : reUsesOfObject) {
			if (!reuse.hasReadAccess()) {
				return true;
			}
		}

		return false;
	}

	public static byte[] getByteFromDate(Date date) {
		if (date == null)
			return new byte[5];
		if (date.getTime() / 1000 > 0xFFFFFFFFFFL) {
			throw new RuntimeException();
		}
		long longDate = date.getTime() / 1000;

		byte[] byteDate = new byte[5];
		for (int i = 0; i < 5; ++i) {
			byteDate[4 - i] = (byte) (longDate >>> (i << 3));
		}
		return byteDate;
	}

	public static Date stripMillisFromDate(Date date) {
		return new Date((date.getTime() / 1000) * 1000);
	}
	
	public static Date getDateFromByte(byte b1, byte b2, byte b3,
			byte b4, byte b5) {
		long l = 0;
		l <<= 8;
		l ^= (long) b1 & 0xFF;
		l <<= 8;
		l ^= (long) b2 & 0xFF;
		l <<= 8;
		l ^= (long) b3 & 0xFF;
		l <<= 8;
		l ^= (long) b4 & 0xFF;
		l <<= 8;
		l ^= (long) b5 & 0xFF;

		if (l == 0)
			return null;

		return new Date(l * 1000);
	}

	public static String getNsURI(MDFObject mdfObject) {
		if (mdfObject.mdfGetOutermostPackage().hasNamespaceSupport()) {
			final String nsURI = mdfObject.refImmediatePackage().getNsURI();
			if (nsURI == null)
				throw new MDFRuntimeException("The nsURI is not set in the metamodel for "
						+ mdfObject.getClass().getCanonicalName());
			else
				return nsURI;
		}
		return null;
	}

	public static String getNsURI(Class<? extends MDFObject> interfaceClass, MDFOutermostPackage outermost) {
		if (outermost.hasNamespaceSupport()) {

			MDFClass<?> metaObject = getMDFClass(outermost, interfaceClass);

			final String nsURI = metaObject.refImmediatePackage().getNsURI();
			if (nsURI == null)
				throw new MDFRuntimeException("The nsURI is not set in the metamodel for "
						+ interfaceClass.getCanonicalName());
			else
				return nsURI;
		}
		return null;
	}

	public static String getMofPackagePath(RefObject refObject) {
		String path = (String) refObject.refGetElementName();

		if (refObject instanceof Namespace) {
			Namespace namespaceParent = getNamespaceParent((Namespace) refObject);
			if (namespaceParent == null) {
				return null;
			}
			String mofPackagePath = getMofPackagePath((RefObject) namespaceParent);
			if (mofPackagePath == null) {
				return path;
			} else {
				return mofPackagePath + "." + path;
			}
		} else {
			return null;
		}
	}

	public static Namespace getNamespaceParent(Namespace namespace) {
		Namespace parent = namespace.getContainer();

		if (parent == null) {
			Collection<?> importer = namespace.getImporter();

			if (importer.size() == 1) {
				parent = ((Import) importer.iterator().next()).getContainer();
			}
		}

		return parent;
	}
}
