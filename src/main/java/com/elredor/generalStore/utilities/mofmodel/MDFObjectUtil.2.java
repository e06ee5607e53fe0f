package com.elredor.generalStore.utilities.mofmodel;
import aquintos.log.Log;
import aquintos.utilities.Pair;
import com.elredor.generalStore.model.IModelBridge;
import com.vector.annotations.obfuscation.Keep;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.Classifier;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofFile;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Reference;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;

@Keep
public class MDFObjectUtil {

	@SuppressWarnings("unchecked")
	private static Pair<MofClass, Set<MofClass>>[]	superTypeCollectionCache	= new Pair[4];

	private static Collection<MofClass> findSuperTypes(final MofClass theMofClass, final Collection<MofClass> superTypes, final Set<MofClass> visitedTypes) {
		if (theMofClass == null) {
			return superTypes;
		}
		for (int i = 0; i < 4; i++) {
			final Pair<MofClass, Set<MofClass>> cache = superTypeCollectionCache[i];
			if ((cache != null) && theMofClass.equals(cache.getValue1())) {
				superTypes.addAll(cache.getValue2());
				return superTypes;
			}
		}
		if (superTypes.contains(theMofClass)) {
			return superTypes;
		}
		superTypes.add(theMofClass);
		final Collection directSuperTypes = theMofClass.getSupertypes();
		for (final Object element : directSuperTypes) {
			final MofClass aDirectSuperType = (MofClass) element;
			if (visitedTypes.add(aDirectSuperType)) {
				MDFObjectUtil.findSuperTypes(aDirectSuperType, superTypes, visitedTypes);
			}
		}

		return superTypes;
	}

	private static Collection findSuperTypesOnlyName(final MofClass theMofClass, final Collection superTypes, final Set<MofClass> visitedTypes) {
		if (theMofClass == null) {
			return superTypes;
		}
		if (superTypes.contains(theMofClass.getName())) {
			return superTypes;
		}
		superTypes.add(theMofClass.getName());
		final Collection directSuperTypes = theMofClass.getSupertypes();
		for (final Object element : directSuperTypes) {
			final MofClass aDirectSuperType = (MofClass) element;
			if (visitedTypes.add(aDirectSuperType)) {
				MDFObjectUtil.findSuperTypesOnlyName(aDirectSuperType, superTypes, visitedTypes);
			}
		}

		return superTypes;
	}

	public static AssociationEnd getOppositeAssociationEnd(final AssociationEnd theOneAssociationEnd) {
		try {
			if (theOneAssociationEnd == null) {
				return null;
			}
			final Association association = (Association) theOneAssociationEnd.getContainer();
			final Iterator associationEnds = association.getContents().iterator();
			final AssociationEnd end1 = (AssociationEnd) associationEnds.next();
			if (end1.equals(theOneAssociationEnd)) {
				return (AssociationEnd) associationEnds.next();
			}
			final AssociationEnd end2 = (AssociationEnd) associationEnds.next();
			if (!end2.equals(theOneAssociationEnd)) {
				return null;
			}
			return end1;
		} catch (final Exception e) {
			Log.logException("", e);
			return null;
		}
	}

	public static void addToReference(final MDFObject object, final String theRoleName, final MDFObject theModelElement) {
		MDFObjectUtil.connectWithObject(object, theRoleName, theModelElement);
	}

	private static void connectWithObject(final MDFObject mdf, final String theRoleName, final MDFObject theMDFObject) {
		final Object value = mdf.mdfGetValue(theRoleName);
		if (value instanceof Collection) {
			((Collection) value).add(theMDFObject);
		} else {
			mdf.mdfSetValue(theRoleName, theMDFObject);
		}
	}

	public static List<Object> getPossibleEnumerationValues(final MDFObject theMDFObject, final String theEnumerationName) {
		return MDFObjectUtil.getPossibleEnumerationValues(theMDFObject, theEnumerationName, null);
	}

	/**
	 * <b>Consequence:</b> If you use this method for an invalid attibutname null will be returned<br>
	 * If you try this on a non enumerated attribute the result might also be null
	 * @param theMDFObject
	 * @param attributeName
	 * @param firstEntry
	 * @return
	 */
	public static List<Object> getPossibleEnumerationValuesFromAttributeName(final MDFObject theMDFObject, final String attributeName, final String firstEntry) {
		final Collection<Attribute> attribs = MDFObjectUtil.getMetaClassInformation(theMDFObject, Attribute.class, attributeName);
		if (attribs.isEmpty()) {
			return null;
		}
		final Attribute attrib = attribs.iterator().next();
		return MDFObjectUtil.getPossibleEnumerationValues(theMDFObject, attrib.getType().getName(), firstEntry);
	}

	/**
	 * Attention, null can be returned
	 * @param theMDFObject
	 * @param theEnumerationName
	 * @param firstEntry added as first value, if not null
	 * @return The available values from this enumeration
	 */
	public static List<Object> getPossibleEnumerationValues(final MDFObject theMDFObject, final String theEnumerationName, final String firstEntry) {
		final IModelBridge<?, ?, ?, ?> bridge = theMDFObject.mdfGetOutermostPackage().getBridge();
		List<Object> possibleValues = null;
		for (final Iterator iter = bridge.getAllEnumerations().iterator(); iter.hasNext();) {
			final EnumerationType enumType = (EnumerationType) iter.next();
			if (!enumType.getName().equals(theEnumerationName)) {
				continue;
			}
			possibleValues = new ArrayList<Object>();
			if (firstEntry != null) {
				possibleValues.add(firstEntry);
			}
			possibleValues.addAll(enumType.getLabels());
			break;
		}
		return possibleValues;
	}

	/**
	 * 
	 * @param mdf
	 * @param theAttributeName
	 * @return false if the given attribute is not present at this object
	 */
	public static boolean isEnumeratedAttribute(final MDFObject mdf, final String theAttributeName) {
		final Collection<Attribute> attribs = MDFObjectUtil.getMetaClassInformation(mdf, Attribute.class, theAttributeName);
		if (attribs.isEmpty()) {
			return false;
		}
		final Attribute attrib = attribs.iterator().next();
		return (attrib.getType() instanceof EnumerationType);
	}

	public static Collection<String> getAllAttributesNames(final MDFObject object) {
		final Collection<Attribute> metaObjects = MDFObjectUtil.getAllAttributeMetaObjects(object);
		final Collection<String> result = new HashSet<String>();
		for (final Attribute attrib : metaObjects) {
			result.add(attrib.getName());
		}
		return result;
	}

	public static Collection<Attribute> getAllAttributeMetaObjects(final MDFObject mdf) {
		return MDFObjectUtil.getMetaClassInformation(mdf, Attribute.class, null);
	}

	public static MofClass getTypeClass(final MDFObject object) {
		return (MofClass) object.refMetaObject();
	}

	public static String getFullType(final MDFObject mdf) {
		return mdf.mdfGetInterfaceClass().getCanonicalName();
	}

	public static List<String> getAvailableChildrenRoleNames(final MDFObject object) {
		final List<String> childrenRoleNames = new LinkedList<>();
		final Collection<MofClass> allTypes = MDFObjectUtil.getAllTypes(object);
		for (final MofClass mofClass : allTypes) {
			final List<?> content = mofClass.getContents();
			for (final Object cont : content) {
				if (cont instanceof Reference) {
					final AssociationEnd myEnd = ((Reference) cont).getReferencedEnd();
					final AssociationEnd oppositeEnd = MDFObjectUtil.getOppositeAssociationEnd(myEnd);
					if (oppositeEnd.getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
						childrenRoleNames.add(myEnd.getName());
					}
				}
			}
		}
		return childrenRoleNames;
	}

	public static List<Class<? extends RefObject>> getAllChildrenInterfaces(final MDFObject object) {
		final List<Class<? extends RefObject>> allChildInterfaces = new ArrayList<>();
		final List<String> childrenRoleNames = MDFObjectUtil.getAvailableChildrenRoleNames(object);
		for (final Object element : childrenRoleNames) {
			final String roleName = (String) element;
			try {
				Class<?> mdfGetFeatureType;
				mdfGetFeatureType = object.mdfGetFeatureType(roleName);
				// for collection features use the type of the elements
				if (Collection.class.isAssignableFrom(mdfGetFeatureType)) {
					mdfGetFeatureType = object.mdfGetFeatureElementType(roleName);
				}
				if (RefObject.class.isAssignableFrom(mdfGetFeatureType)) {
					allChildInterfaces.add(mdfGetFeatureType.asSubclass(RefObject.class));
				}
			} catch (final IllegalArgumentException e) {
			}
		}
		return Collections.unmodifiableList(allChildInterfaces);
	}

	public static boolean canBeParent(final MDFObject child, final MDFObject parent) {
		final Collection<Pair<AssociationEnd, AssociationEnd>> associationEnds = MDFObjectUtil.getAssociationEnds(child);
		for (Pair<AssociationEnd, AssociationEnd> pair : associationEnds) {
			if (AggregationKindEnum.COMPOSITE.equals(pair.getValue2().getAggregation())) {
				final Class<?> type = child.mdfGetFeatureType(pair.getValue2().getName());
				if (type.isInstance(parent)) {
					return true;
				}
			}
		}
		return false;
	}

	public static List<String> getAvailableParentRoleNames(final MDFObject child, final MDFObject targetParentObject) {
		final List<String> childrenRoleNames = new LinkedList<String>();
		final Collection<MofClass> allTypes = MDFObjectUtil.getAllTypes(child);
		for (final MofClass mofClass : allTypes) {
			final List<?> content = mofClass.getContents();
			for (final Object cont : content) {
				if (cont instanceof Reference) {
					final AssociationEnd myEnd = ((Reference) cont).getReferencedEnd();
					/**
					 * Only for composites
					 */
					if (myEnd.getAggregation().equals(AggregationKindEnum.COMPOSITE) && MDFObjectUtil.isSubtypeOf(targetParentObject, myEnd.getType().getName())) {
						childrenRoleNames.add(myEnd.getName());
					}
				}
			}
		}
		return childrenRoleNames;
	}

	public static List<String> getAvailableChildrenRoleNames(final MofClass theMofObject) {
		final List<String> childrenRoleNames = new LinkedList<String>();
		final Collection<MofClass> allTypes = MDFObjectUtil.getAllTypes(theMofObject);
		for (final MofClass mofClass : allTypes) {
			final List<?> content = mofClass.getContents();
			for (final Object cont : content) {
				if (cont instanceof Reference) {
					final AssociationEnd myEnd = ((Reference) cont).getReferencedEnd();
					final AssociationEnd oppositeEnd = MDFObjectUtil.getOppositeAssociationEnd(myEnd);
					if (oppositeEnd.getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
						childrenRoleNames.add(myEnd.getName());
					}
				}
			}
		}
		return childrenRoleNames;
	}

	public static List<Reference> getAvailableChildrenReferences(final MDFObject mdf) {
		return MDFObjectUtil.getAvailableChildrenReferences((MofClass) mdf.refMetaObject());
	}

	public static List<Reference> getAvailableParentReferences(final MofClass theMofClass) {
		final List<Reference> parentRefs = new ArrayList<Reference>();
		final Collection<MofClass> allTypes = MDFObjectUtil.getAllTypes(theMofClass);
		for (final MofClass mofClass : allTypes) {
			final List<?> content = mofClass.getContents();
			for (final Object cont : content) {
				if (cont instanceof Reference) {
					final AssociationEnd myEnd = ((Reference) cont).getReferencedEnd();
					if (myEnd.getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
						parentRefs.add((Reference) cont);
					}
				}
			}
		}
		return parentRefs;
	}

	public static List<Reference> getAvailableChildrenReferences(final MofClass theMofClass) {
		// get All chindrenroles ...
		final List<Reference> childrenRefs = new LinkedList<Reference>();
		final Collection<MofClass> allTypes = MDFObjectUtil.getAllTypes(theMofClass);
		for (final MofClass mofClass : allTypes) {
			final List<?> content = mofClass.getContents();
			for (final Object cont : content) {
				if (cont instanceof Reference) {
					final AssociationEnd myEnd = ((Reference) cont).getReferencedEnd();
					final AssociationEnd oppositeEnd = MDFObjectUtil.getOppositeAssociationEnd(myEnd);
					if (oppositeEnd.getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
						childrenRefs.add((Reference) cont);
					}
				}
			}
		}
		return childrenRefs;
	}

	public static List<Classifier> getAvailableChildrens(final MofClass theMofObject) {
		final List<Classifier> childrenRoleNames = new ArrayList<Classifier>();
		final Collection<MofClass> allTypes = MDFObjectUtil.getAllTypes(theMofObject);
		for (final MofClass mofClass : allTypes) {
			final List<?> content = mofClass.getContents();
			for (final Object cont : content) {
				if (cont instanceof Reference) {
					final AssociationEnd myEnd = ((Reference) cont).getReferencedEnd();
					final AssociationEnd oppositeEnd = MDFObjectUtil.getOppositeAssociationEnd(myEnd);
					if (oppositeEnd.getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
						childrenRoleNames.add(myEnd.getType());
					}
				}
			}
		}
		return childrenRoleNames;
	}

	public static boolean isMultiple(final MultiplicityType m) {
		if ((m.getUpper() > 1) || (m.getUpper() == -1)) {
			return true;
		}
		return false;
	}

	public static Map<String, Pair<Class<?>, Set<Attribute>>> getAvailableChildrensAttribute(final MDFOutermostPackage outermostPackage, final MofClass theMofObject, final boolean isMultiple, final Class<? extends RefObject> filterClass) {
		final Collection<MofClass> allTypes = MDFObjectUtil.getAllTypes(theMofObject);
		final Map<String, Pair<Class<?>, Set<Attribute>>> roleNameToAttributes = new HashMap<String, Pair<Class<?>, Set<Attribute>>>();
		for (final MofClass mofClass : allTypes) {
			final List<?> content = mofClass.getContents();
			for (final Object cont : content) {
				if (cont instanceof Reference) {
					final String roleName = ((Reference) cont).getName();
					final Set<Attribute> attributes = new HashSet<Attribute>();
					final AssociationEnd myEnd = ((Reference) cont).getReferencedEnd();
					final AssociationEnd oppositeEnd = MDFObjectUtil.getOppositeAssociationEnd(myEnd);
					if (oppositeEnd.getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
						Classifier type = null;
						if ((isMultiple && MDFObjectUtil.isMultiple(myEnd.getMultiplicity())) || (!isMultiple && !MDFObjectUtil.isMultiple(myEnd.getMultiplicity()))) {
							type = myEnd.getType();
						}
						if (type instanceof MofClass) {
							final RefClass proxyClass = (RefClass) ((IInternalMDFOutermostPackage) outermostPackage).getMetaObject(type);
							if (proxyClass instanceof MDFClass) {
								final MDFClass mdfClass = (MDFClass) proxyClass;
								final Class<?> mdfGetInstanceInterfaceClass = mdfClass.mdfGetInstanceInterfaceClass();
								if ((filterClass != null) && !filterClass.isAssignableFrom(mdfGetInstanceInterfaceClass)) {
									continue;
								}
								final Set<Attribute> allAttributes = MDFObjectUtil.getAllAttributes((MofClass) type);
								attributes.addAll(allAttributes);
								roleNameToAttributes.put(roleName, new Pair<Class<?>, Set<Attribute>>(mdfGetInstanceInterfaceClass, attributes));
							}
						}
					}
				}
			}
		}
		return roleNameToAttributes;
	}

	public static List<AssociationEnd> getAvailableChildrensAssociationEnd(final MofClass theMofObject) {
		final List<AssociationEnd> childrenRoleNames = new LinkedList<AssociationEnd>();
		final Collection<MofClass> allTypes = MDFObjectUtil.getAllTypes(theMofObject);
		for (final MofClass mofClass : allTypes) {
			final List<?> content = mofClass.getContents();
			for (final Object cont : content) {
				if (cont instanceof Reference) {
					final AssociationEnd myEnd = ((Reference) cont).getReferencedEnd();
					final AssociationEnd oppositeEnd = MDFObjectUtil.getOppositeAssociationEnd(myEnd);
					if (oppositeEnd.getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
						childrenRoleNames.add(myEnd);
					}
				}
			}
		}
		return childrenRoleNames;
	}

	public static Object getAttributeValueFromMDFObject(final MDFObject theSourceObject, final String theAttributeName) {
		Object value = null;
		try {
			value = theSourceObject.mdfGetValue(theAttributeName);
		} catch (final IllegalArgumentException e) {
		}
		return value;
	}

	public static List<String> getAvailableAttributeNames(final MDFObject object) {
		final Collection<Attribute> attribs = MDFObjectUtil.getAllAttributes(object);

		final List<String> attribNames = new LinkedList<String>();
		for (final Attribute attrib : attribs) {
			attribNames.add(attrib.getName());
		}
		return attribNames;
	}

	public static List<String> getAvailableAttributeNames(final MofClass object) {
		final Collection<Attribute> attribs = MDFObjectUtil.getAllAttributes(object);
		final List<String> attribNames = new LinkedList<String>();
		for (final Attribute attrib : attribs) {
			attribNames.add(attrib.getName());
		}
		return attribNames;
	}

	/**
	 * 
	 * @param object
	 * @return key attributename; value attributetype
	 */
	public static Map<String, String> getAvailableAttributeTypes(final MDFObject object) {
		final Collection<Attribute> attribs = MDFObjectUtil.getAllAttributes(object);
		final HashMap<String, String> attributNameAndType = new HashMap<String, String>();
		for (final Attribute attrib : attribs) {
			final String type = attrib.getType().getName();
			final String name = attrib.getName();
			attributNameAndType.put(name, type);
		}
		return attributNameAndType;
	}

	public static String getAttributeType(final Object attribute) {
		final Attribute attrib = (Attribute) attribute;
		return attrib.getType().getName();
	}

	public static List<String> getAllReferenceRoleNames(final MDFObject object) {
		return MDFObjectUtil.getAllReferenceRoles(object).stream().map(ModelElement::getName).collect(Collectors.toList());
	}

	public static List<AssociationEnd> getAllReferenceRoles(final MDFObject object) {
		final List<AssociationEnd> referenceRoleNames = new LinkedList<AssociationEnd>();
		final Collection<MofClass> allTypes = MDFObjectUtil.getAllTypes(object);
		for (final MofClass mofClass : allTypes) {
			final List<?> content = mofClass.getContents();
			for (final Object cont : content) {
				if (cont instanceof Reference) {
					final AssociationEnd myEnd = ((Reference) cont).getReferencedEnd();
					referenceRoleNames.add(myEnd);
				}
			}
		}
		return referenceRoleNames;
	}

	public static List<String> getAvailableReferenceRoleNames(final MDFObject mdfObject) {
		if (mdfObject == null) {
			return Collections.emptyList();
		}
		return MDFObjectUtil.getAvailableReferenceRoles((MofClass) mdfObject.refMetaObject()).stream().map(Reference::getReferencedEnd).map(ModelElement::getName).collect(Collectors.toList());
	}

	public static List<Reference> getAvailableReferenceRoles(final MofClass theMofClass) {
		final List<Reference> referenceRoles = new LinkedList<Reference>();
		final Collection<MofClass> allTypes = MDFObjectUtil.getAllTypes(theMofClass);
		for (final MofClass mofClass : allTypes) {
			final List<?> content = mofClass.getContents();
			for (final Object cont : content) {
				if (cont instanceof Reference) {
					final AssociationEnd myEnd = ((Reference) cont).getReferencedEnd();
					final AssociationEnd oppositeEnd = MDFObjectUtil.getOppositeAssociationEnd(myEnd);
					if (!myEnd.getAggregation().equals(AggregationKindEnum.COMPOSITE) && oppositeEnd.getAggregation().equals(AggregationKindEnum.NONE)) {
						referenceRoles.add((Reference) cont);
					}
				}
			}
		}
		return referenceRoles;
	}

	public static List getAllPossibleTypesInModel(final MDFObject object) {
		return MDFObjectUtil.getAllPossibleTypesInModel(object, false);
	}

	public static List<MofClass> getAllPossibleTypesInModel(final MDFObject object, final boolean withAbstractTypes) {
		final MDFOutermostPackage outermostPackage = object.mdfGetOutermostPackage();
		return MDFObjectUtil.getAllPossibleTypesInModel(outermostPackage, withAbstractTypes);
	}

	/**
	 * Sammelt die Metaklassen aller Pakete und Unterpakete
	 * @param outermostPackage
	 * @param withAbstractTypes
	 * @return
	 */
	public static List<MofClass> getAllPossibleTypesInModel(final MDFOutermostPackage outermostPackage, final boolean withAbstractTypes) {
		/**
		 * Insertable types
		 */
		final List<MofClass> allPossibleTypes = new LinkedList<MofClass>();
		final List<RefPackage> packages = new LinkedList<RefPackage>(outermostPackage.refGetAllPackages());
		while (!packages.isEmpty()) {
			final RefPackage pack = packages.remove(0);
			final Collection<RefClass> allClassesOfPackage = pack.refGetAllClasses();

			for (final RefClass refClass : allClassesOfPackage) {
				final MofClass mofClass = (MofClass) refClass.refMetaObject();
				if (mofClass.isAbstract() && !withAbstractTypes) {
					continue;
				}
				allPossibleTypes.add(mofClass);
			}

			final Collection<RefPackage> subPackages = pack.refGetAllPackages();
			packages.addAll(subPackages);
		}
		return allPossibleTypes;
	}

	/**
	 *
	 * Suche Association mit rolename theRoleName
	 *
	 * @param mdf
	 * @param theRoleName
	 * @return null, wenn keine Association
	 */
	public static AssociationEnd getAssociationEnd(final MDFObject mdf, final String theRoleName) {
		final Collection references = MDFObjectUtil.getMetaClassInformation(mdf, Reference.class, theRoleName);
		if (references.size() > 1) {
			throw new IllegalStateException("Multiple associationends found for rolename ('" + theRoleName + "') at getAssociationEnd(...) in ModelElement.java.");
		}
		if (references.iterator().hasNext()) {
			final Reference ref = (Reference) references.iterator().next();
			return ref.getReferencedEnd();
		}
		return null;
	}

	public static boolean equals(final MDFObject object, final MDFObject theObjectToCompare) {
		return object.equals(theObjectToCompare);
	}

	/**
	 * Ist object ein Subtyp von theMDFToCheckAgainst
	 * @param theMDFToCheckAgainst
	 * @return true, wenn object Subtyp von theMDFToCheckAgainst
	 */
	public static boolean isSubtypeOf(final MDFObject object, final MDFObject theMDFToCheckAgainst) {
		final Collection<MofClass> myTypes = MDFObjectUtil.getAllTypes(object);
		final MofClass mofClass = (MofClass) theMDFToCheckAgainst.refMetaObject();
		if (myTypes.contains(mofClass)) {
			return true;
		}
		return false;
	}

	public static boolean isSubtypeOf(final MofClass object, final MofClass theMDFToCheckAgainst) {
		final Collection<MofClass> myTypes = MDFObjectUtil.getAllTypes(object);
		return myTypes.contains(theMDFToCheckAgainst);
	}

	public static boolean isFile(final MofClass metaClass) {
		final Set<MofClass> visited = new aquintos.utilities.collections.HashSet();
		return MDFObjectUtil.isFile(metaClass, visited);
	}

	private static boolean isFile(final MofClass metaClass, final Set<MofClass> visited) {
		if (metaClass instanceof MofFile) {
			return true;
		}

		final List<MofClass> supertypes = metaClass.getSupertypes();
		for (final MofClass superType : supertypes) {
			if (visited.add(superType) && MDFObjectUtil.isFile(superType, visited)) {
				return true;
			}
		}

		return false;
	}

}
