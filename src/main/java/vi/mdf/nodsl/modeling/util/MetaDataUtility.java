package vi.mdf.nodsl.modeling.util;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Classifier;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;

import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFFile2;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.MDFRelationInfo;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;

public class MetaDataUtility {

    /**
     * Gives "MDFObject.UUID", in the same class-dot-attribute form as getShortAttributeName.
     */
    public static final String NAME_UUID = MDFObject.class.getSimpleName() + "." + "UUID";
    /**
     * Keyed only by MofClass and shared by all outermost packages; entries are only ever added in
     * this class.
     */
    private static Map<MofClass, Boolean> _metamodelCache = new HashMap<>();

    /**
     * Returns all references of the given class and its types whose referenced end is a composite.
     *
     * @param childMofClass the MofClass to be managed
     * @return a list of composite references
     */
    public static List<Reference> getAvailableParentReferences(final MofClass childMofClass) {
        final List<Reference> parentRefs = new LinkedList<Reference>();
        final Collection<MofClass> allTypes = MDFObjectUtil.getAllTypes(childMofClass);

        for (final MofClass mofClass : allTypes) {
            final List<?> content = mofClass.getContents();
            for (final Object cont : content) {
                if (cont instanceof Reference) {
                    final AssociationEnd myEnd = ((Reference) cont).getReferencedEnd();
                    // A composite referenced end means the referenced side holds the child, so
                    // this reference leads to a possible parent.
                    if (myEnd.getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
                        parentRefs.add((Reference) cont);
                    }
                }
            }
        }
        return parentRefs;
    }

    public static boolean supportsFileInFile(final MDFObject object) {
        // Only objects whose Java class implements MDFFile2 can nest files.
        if (!MDFFile2.class.isAssignableFrom(object.getClass())) {
            return false;
        }
        return supportsFileInFile((MofClass) object.refMetaObject(), object.mdfGetOutermostPackage());
    }

    public static boolean supportsFileInFile(final MofClass mofClass, final MDFOutermostPackage outermostPackage) {
        final List<Reference> availableChildren = MDFObjectUtil.getAvailableChildrenReferences(mofClass);
        for (final Reference child : availableChildren) {
            // True as soon as one child reference's type can contain a file, at any depth.
            if (canContainFile((MofClass) child.getReferencedEnd().getType(), outermostPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method determines all compositereferences that are possible to use
     * to assign a childclass to a parentclass. The parentclass is given by a java class that must be
     * an interface of a mdf object.
     *
     * @param possibleParent the interface representing the java parent element
     * @param possibleChild the mof class to be added
     * @return a set of references that is able to contain the given mof class
     */
    public static Set<Reference> getPossibleCompositeReferences(final Class<? extends MDFObject> possibleParent,
                                                                final MofClass possibleChild, final MDFOutermostPackage outermostPackage) {
        // check if the containerClass is the super or equal class of a reference target class
        final Set<Reference> childParentRelations = new HashSet<Reference>();
        final List<Reference> compositeReferences = getAvailableParentReferences(possibleChild);
        for (final Reference reference : compositeReferences) {
            final Classifier type = reference.getType();
            // get the corresponding mdf interface class to a reference target type
            final Class<? extends MDFObject> referenceTarget = outermostPackage.getBridge().getClassFromLocalName(
                    type.getName());
            // check if this reference is representing a source class, which is a super class of the given class
            if (referenceTarget.isAssignableFrom(possibleParent)) {
                childParentRelations.add(reference);
            }
        }
        return childParentRelations;
    }

    /**
     * Returns the complete relation name for a given reference in a given model (MDFOutermostPackage).
     * This will include the subpackage and the metamodel java package prefix.
     * For example: com.elredor.building.BuildingOutermostPackage.Module.Floors
     *
     * @param outermostPackage
     * @param reference
     */
    public static String getCompleteRelationName(final IInternalMDFOutermostPackage outermostPackage,
                                                 final Reference reference) {
        // The reference's container is its owning class, and the relation info is looked up there.
        final Classifier type = (Classifier) reference.getContainer();
        final MDFClass mdfClass = MDFObjectUtil.getMDFClass(outermostPackage, type);
        final MDFRelationInfo mdfRelationInfo = MDFObjectUtil.getMDFRelationInfo(mdfClass, reference.getName());
        return outermostPackage.mdfGetMetaModelJavaPkgPrefix() + "." + mdfRelationInfo.getQualifiedName();
    }

    /**
     * Checks, if a given mdf object is able to contain mdf files.
     *
     * @param object the mdf object
     * @return true if the mdf file can, otherwise false
     */
    public static boolean canContainFile(final MDFObject object) {
        return canContainFile((MofClass) object.refMetaObject(), object.mdfGetOutermostPackage());
    }

    /**
     * Checks the meta model whether it is possible to add a mdffile below an object of the given class.
     *
     * @param mofClass the class of the object
     * @param outermostPackage
     * @return true if a mdffile can be contained, otherwise false
     */
    public static boolean canContainFile(final MofClass mofClass, final MDFOutermostPackage outermostPackage) {
        final Set<MofClass> alreadyVisited = new HashSet<MofClass>();
        return canContainFile(mofClass, alreadyVisited, outermostPackage);
    }

    private static boolean canContainFile(final MofClass mofClass, final Set<MofClass> alreadyVisited,
                                          final MDFOutermostPackage outermostPackage) {
        // Already visited classes give false, which ends recursion on cyclic containment.
        if (alreadyVisited.contains(mofClass)) {
            return false;
        }
        // Computed before adding the class, so only the outermost call sees an empty set.
        final boolean topLevel = alreadyVisited.isEmpty();
        alreadyVisited.add(mofClass);
        // A file class can contain a file, namely itself.
        if (MDFObjectUtil.isFile(mofClass)) {
            return true;
        }
        final MDFClass mdfClass = MDFObjectUtil.getMDFClass(outermostPackage, mofClass);
        if (mdfClass != null) {
            // A prohibition ends the search before the cache is checked, so it still applies to
            // cached classes.
            if (mdfClass.mdfProhibitsFiles()) {
                return false;
            }
        }
        if (_metamodelCache.containsKey(mofClass)) {
            return _metamodelCache.get(mofClass);
        }
        final List<Reference> availableChildren = MDFObjectUtil.getAvailableChildrenReferences(mofClass);
        for (final Reference child : availableChildren) {
            final boolean canContainFile = canContainFile((MofClass) child.getReferencedEnd().getType(),
                    alreadyVisited, outermostPackage);
            if (canContainFile) {
                // A found file path holds whatever was visited before, so true is cached at every
                // depth.
                _metamodelCache.put(mofClass, true);
                return true;
            }
        }
        // A deeper false may only come from branches cut by the visited set, so only the outermost
        // result is cached as false.
        if (topLevel) {
            _metamodelCache.put(mofClass, false);
        }
        return false;
    }

    /**
     * Processes a long attribute name and generates a short name by scraping all package names.
     * Example 1:
     * long name:  com.elredor.fireDetection.Object.button
     * short name: Object.button
     * <p/>
     * Example 2:
     * long name: vi.mdf.nodsl.modeling.junitmdf.TinyModel.by_inid
     * short name: TinyModel.by_inid
     *
     * @param longAttributeName the long attribute name containing package paths
     * @return the short attribute name
     */
    public static String getShortAttributeName(final String longAttributeName) {
        // Splits on literal dots: "a.b.C.attr" gives "C.attr"; a name without dots is returned
        // unchanged.
        final String[] names = longAttributeName.split("\\.");
        if (names.length >= 2) {
            return names[names.length - 2] + "." + names[names.length - 1];
        }
        return longAttributeName;
    }

    /**
     * Since the java interface representations in the MDFObjects have the prefix "I" prepended to the class name
     * we have to strip it in this function. exception: MDFObject class does not have this prefix
     *
     * @param clazz
     * @param attributeName
     * @return the long attribute name
     */
    public static String getLongNameAttribute(final Class<?> clazz, final String attributeName) {
        // .endsWith is wrong because there might be a subinterface of an interface which also starts with I
        final String name = clazz.equals(MDFObject.class) ? clazz.getSimpleName() : clazz.getSimpleName().substring(1);
        // For IFloor in package com.x and attribute "name" this gives "com.x.Floor.name"; the
        // simple name must not be empty.
        return clazz.getPackage().getName() + "." + name + "." + attributeName;

    }

}
