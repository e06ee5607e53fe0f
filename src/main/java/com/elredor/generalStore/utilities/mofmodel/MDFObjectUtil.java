package com.elredor.generalStore.utilities.mofmodel;
import aquintos.mdf.bridge.IMDFMetaModelInfo;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mm.impl.m2m.rm3.core.IM2MModelElement;
import aquintos.utilities.Pair;
import com.elredor.generalStore.model.GModelBridgeException;
import com.vector.annotations.obfuscation.Keep;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.Classifier;
import javax.jmi.model.Feature;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;
import javax.jmi.model.StructuralFeature;
import javax.jmi.model.Tag;
import javax.jmi.model.VisibilityKind;
import javax.jmi.model.VisibilityKindEnum;
import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import ru.novosoft.mdf.ext.IMDFRefusedActionListener;
import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.ext.MofModelPackage;
import ru.novosoft.mdf.impl.MDFReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;

@Keep()
public class MDFObjectUtil {

  public interface IMDFObjectCreatorReplaceClassifier<T_Classification> {

    MDFObject create(final MDFOutermostPackage inOutermostPackage,
                     final T_Classification inObjectClassifier)
      throws GModelBridgeException;

  }

  public static String getClassifiersName(IM2MModelElement element) {
    if (element instanceof RefObject) {
      return ((RefObject) element).refGetType();
    } else {
      return null;
    }
  }

  /**
   * The method delivers all attributes of MDFObject over all super classes.
   *
   * @param theMDFObject
   *      The super-attributes defined in this class and all super-classes are
   *      delivered.
   * @return All attributes as a <code>Set</code>.
   */
  public static Set<Attribute> getAllAttributes(MDFObject theMDFObject) {
    Collection<MofClass> mofClassAndSuperClasses = getAllTypes(theMDFObject);

    Set<Attribute> allAttributes = new HashSet<Attribute>();
    for (final MofClass aMofClass : mofClassAndSuperClasses) {
      Iterator<?> contentIter = aMofClass.getContents().iterator();
      while (contentIter.hasNext()) {
        Object content = contentIter.next();
        if (content instanceof Attribute) {
          allAttributes.add((Attribute) content);
        }
      }//while
    }//for
    return allAttributes;
  }//getAllAttributes

    /**
     * The method delivers all <code>StructuralFeature</code> of a MDFObject over all super classes.
     *
     * @param theMDFObject
     *      The super-features defined in this class and all super-classes are
     *      delivered.
     * @return All features as a <code>Set</code>.
     */
    public static Set<StructuralFeature> getAllFeatures(MDFObject theMDFObject) {
        Collection<MofClass> mofClassAndSuperClasses = getAllTypes(theMDFObject);

        Set<StructuralFeature> allFeatures = new HashSet<StructuralFeature>();
        for (final MofClass aMofClass : mofClassAndSuperClasses) {
            Iterator<?> contentIter = aMofClass.getContents().iterator();
            while (contentIter.hasNext()) {
                Object content = contentIter.next();
                if (content instanceof StructuralFeature) {
                    allFeatures.add((StructuralFeature) content);
                }
            }//while
        }//for
        return allFeatures;
    }//getAllFeatures

  /**
   * This method returns a <code>List</code> with all attributes of a given
   * <code>MofClass</code> itself, i.e. it does only return attributes defined
   * in this class, but not attributes which are defined in super-classes of
   * this class.
   *
   * @param theMofClass
   *      Specifies the <code>MofClass</code> for which the attributes will be
   *      delivered.
   * @return a <code>List</code> with all attributes of a given
   *      <code>MofClass</code>; empty if the class is null.
   */
  public static List<Attribute> getAttributesOfThisClass(MofClass theMofClass) {
    List<Attribute> result = new ArrayList<Attribute>();
    if (theMofClass == null) {
      return result;
    }
    final Iterator<?> contentIter = theMofClass.getContents().iterator();
    while (contentIter.hasNext()) {
      final Object content = contentIter.next();
      if (content instanceof Attribute) {
        result.add((Attribute) content);
      }
    }
    return result;
  }

  private static final boolean DISABLE_REQUIRES_SHARED_LOCK_TAG = Boolean.getBoolean("disableRequiresSharedLockTag");

  // number of slots in the super-type cache
  private static final int LOCALCACHESIZE = 4;

  private static int cacheCounter = 0;

  public static final String DEFAULT_BRANCH_NAME = "-";

  public static final String DEFAULT_BRANCH_REVISION = "0";

  private static final String VALID_REVISION_FOR_BRANCH_RENAMING = "0";

  private static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");

  // per-thread formatter, since SimpleDateFormat is not thread-safe
  private static final ThreadLocal<DateFormat> DATE_TIME_FORMATTER = ThreadLocal.withInitial(() -> {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss,S Z");
    simpleDateFormat.setTimeZone(MDFObjectUtil.TIMEZONE_UTC);
    return simpleDateFormat;
  });

  private static final Set<Class<?>> BOXING_TYPES = new HashSet<>(Arrays.asList(
    Byte.class,
    Short.class,
    Integer.class,
    Long.class,
    Float.class,
    Double.class,
    Boolean.class,
    Character.class,
    Void.class
  ));

  public static final IMDFObjectCreatorReplaceClassifier<Class<? extends MDFObject>> INTERFACE_CLASS_MDF_OBJECT_CREATOR = new InterfaceClassMDFObjectCreator();

  public static final IMDFObjectCreatorReplaceClassifier<String> CLASSIFIER_STRING_MDF_OBJECT_CREATOR = new ClassifierStringMDFObjectCreator();

  @SuppressWarnings("unchecked")
  private static Pair<MofClass, Set<MofClass>>[] superTypeCollectionCache = new Pair[LOCALCACHESIZE];

    /**
     * Deliver a <code>Set</code> of Meta-Mof-classes on which the modeled-object are based on.
     *
     * @param instance
     *      The <code>MofClass</code> for which the references with reference-role-type "isTypeOf" will be included
     *      into the resulting <code>Set</code>.
     * @return The <code>Set</code> of <code>MofClass</code> elements found at opposite ends tagged "isTypeOf".
     */
    public static final Set<MofClass> getTypeOfClasses(final MofClass instance) {
        final Set<MofClass> typeOfClasses = new HashSet<MofClass>();
        final Set<MofClass> visitedClasses = new HashSet<MofClass>();
        final LinkedList<MofClass> classesToVisit = new LinkedList<MofClass>();

        classesToVisit.add(instance);

        while (classesToVisit.size() > 0) {
            final MofClass mofClass = classesToVisit.removeFirst();
            if (visitedClasses.add(mofClass) == true) {

                // take all referenced typed elements
                for (final Object typedElement : mofClass.getTypedElements()) {
                    if (typedElement instanceof AssociationEnd) {
                        final AssociationEnd thisEnd = (AssociationEnd) typedElement;

                        // take the opposite end
                        final Association association = (Association) thisEnd.getContainer();
                        for (Object associationEnd : association.getContents()) {
                            if (associationEnd instanceof AssociationEnd
                                    && associationEnd != thisEnd) {
                                final AssociationEnd oppositeEnd = (AssociationEnd) associationEnd;

                                // check, if it has the tag "isTypeOf"
                                List<Tag> tags = oppositeEnd.getTag();
                                for (Tag tag : tags) {
                                    if ("isTypeOf".equals(tag.getTagId())) {
                                        Classifier type = oppositeEnd.getType();
                                        if (type instanceof MofClass) {
                                            typeOfClasses.add((MofClass) type);
                                        }
                                    }
                                }

                                break;
                            }
                        }

                    }
                }

                // Also include all super-classes of the current MofClass, because then the associations
                // of a class will also be navigated-through based on Java-inheritance.
                classesToVisit.addAll(mofClass.getSupertypes());
            }
        }
        return typeOfClasses;
    }

    /**
     * Delivers a <code>Set</code> of type-objects.
     * The size of this set depends on the number of modeled type-of relations
     * of the given input-object.
     *
     * @param theMDFObject
     *      The model-object for which type-objects will be searched for and finally
     *      the <code>Set</code> will be returned.
     * @return The <code>Set</code> with MDFObjects as the values.
     */
    public static final Set<MDFObject> getTypeObjects(MDFObject theMDFObject) {
        Set<MDFObject> typeObjects = new HashSet<MDFObject>();

        Set<String> oppositeTypeOfs = theMDFObject.mdfGetTypeOfRelationNames();
        for (String oppositeTypeOf : oppositeTypeOfs) {
            typeObjects.addAll(getRelationTargets(theMDFObject, oppositeTypeOf));
        }

        return typeObjects;
    }

  /**
   * Collects the non-removed objects reached via the instance-of references of the given object.
   * Returns an empty set if the object belongs to the meta-model package.
   *
   * @param theMDFObject
   *            The object whose instance-of references are followed.
   * @return The <code>Set</code> with instance-objects of the given parameter object.
   */
  public static final Set<MDFObject> getInstancesOfTypeObjects(final MDFObject theMDFObject) {

    final MDFOutermostPackage mdfGetOutermostPackage = theMDFObject.mdfGetOutermostPackage();
    if (mdfGetOutermostPackage instanceof MofModelPackage) {
      // the given MDF object must not be of type 'InstanceObject' instance
      return Collections.emptySet();
    }

    return collectInstancesOfTypeObjects(theMDFObject);
  }

  /**
   * Collects the non-removed objects reached via the instance-of references of the given object,
   * plus the core and boundary objects of its reuse units.
   * Returns an empty set if the object belongs to the meta-model package.
   *
   * @param theMDFObject
   *      The object whose instance-of references and reuse units are followed.
   * @return The <code>Set</code> with the collected objects.
   */
  public static final Set<MDFObject> getInstancesOfRUAggregationAndTypeObjects(final MDFObject theMDFObject) {
    MDFOutermostPackage outermostPackage = theMDFObject.mdfGetOutermostPackage();
    if (outermostPackage instanceof MofModelPackage) {
      // the given MDF object must not be of type 'InstanceObject' instance
      return Collections.emptySet();
    }

    // collect all instance-objects and type-objects
    Set<MDFObject> result = new HashSet<>();
    result.addAll(collectInstancesOfTypeObjects(theMDFObject));

    // also add core and boundary objects of reuse units
    result.addAll(theMDFObject.mdfGetCoreOfReuseUnits());
    result.addAll(theMDFObject.mdfGetBoundaryOfReuseUnits());

    return result;
  }


  private static Set<MDFObject> collectInstancesOfTypeObjects(final MDFObject theMDFObject) {
    Set<MDFObject> result = new HashSet<>();

    // search in the class hierarchy
    Iterator<MDFReference> mdfCreateReferenceIterator = theMDFObject
        .mdfCreateReferenceIterator(MDFReferenceIteratorKind.INSTANCEOF_ENUM_SET, false);
    while (mdfCreateReferenceIterator.hasNext()) {
      MDFReference reference = mdfCreateReferenceIterator.next();
      for (final MDFObject target : reference) {
        if (!target.mdfIsRemoved()) {
          result.add(target);
        }
      }
    }
    return result;
  }

  /**
   * Extracts MDF object(s) from a given relation of a given object.
   * Works regardless of whether the relation is many to one or one to one.
   * @param object the object owning the relation
   * @param relation the name of the relation to the extract information from
   * @return a collection of the related objects, empty if there are none
   */
  public static Collection<MDFObject> getRelationTargets(final MDFObject object, final String relation) {
    Object mdfGetValue = object.mdfGetValue(relation);
    if (mdfGetValue instanceof MDFObject) {
      return Collections.singletonList((MDFObject)mdfGetValue);
    }
    if (mdfGetValue instanceof Collection<?>) {
      Collection<MDFObject> retVal = new HashSet<>();
      for (Object value : (Collection<?>)mdfGetValue) {
        if (value instanceof MDFObject) {
          retVal.add((MDFObject)value);
        }
      }
      return Collections.unmodifiableCollection(retVal);
    }
    return Collections.emptyList();
  }
  
  public static Collection<MDFObject> getRelationTargets (final MDFObject object) {
    final Collection<MDFObject> relationTargets = new HashSet<>();
    final List<String> allReferenceRoleNames = getAllReferenceRoleNames(object);
    for (String roleName : allReferenceRoleNames) {
      final Collection<MDFObject> singleRoleNameRelationTargets = getRelationTargets(object, roleName);
      relationTargets.addAll(singleRoleNameRelationTargets);
    }
    return Collections.unmodifiableCollection(relationTargets);
  }


  /**
   * Produces a map with the parameters role-name as a key and the instance-objects of this model-object as the value.
   * Note: It is assumed than the given reference object is of type InstanceObject.
   *
   * @param theMDFObject
   *            The reference object is of
   *            <code>MofClass</code>, which is required for finding the
   *            associated type-objects of this object.
   * @param theNewContext
   *            The container of the instance-object must be a different one
   *            than the container of the provided artifact.
   * @return The <code>Map<String, Set<MDFObject>></code> with relatation names
   * from the given parameter object.
   */
  public static final Map<String, Set<MDFObject>> getRoleNamesWithInstancesOfTypeObjects(
      final MDFObject theMDFObject, MDFObject theNewContext) {

    final MDFOutermostPackage mdfGetOutermostPackage = theMDFObject
        .mdfGetOutermostPackage();
    if (mdfGetOutermostPackage instanceof MofModelPackage) {
      return Collections.emptyMap();
    }

    final Map<String, Set<MDFObject>> result = new HashMap<>();

    // check the "is-instance-of" relationship for InstancenObject elements
    final Iterator<MDFReference> instanceIterator = theMDFObject
        .mdfCreateReferenceIterator(EnumSet
            .of(MDFReferenceIteratorKind.INSTANCE_OF));
    while (instanceIterator.hasNext()) {
      MDFReference mdfReference = instanceIterator.next();
      final HashSet<MDFObject> instances = new HashSet<>();
      boolean addedToMap = false;
      for (final MDFObject instance : mdfReference) {
        if (instance.mdfGetMDFContainer().mdfGetContainerType() == theNewContext
            .mdfGetMDFContainer().mdfGetContainerType()
            || MDFObjectUtil.isInSameContext(instance, theNewContext)) {
          continue;
        }
        if (!addedToMap) {
          // lazily add entry to map
          result.put(mdfReference.getRoleName(), instances);
          addedToMap = true;
        }
        // we found instance-object
        instances.add(instance);
      }
    }

    return result;
  }

  public static final Collection<Pair<AssociationEnd, AssociationEnd>> getAssociationEnds(
      final MDFObject mdfObject) {

    final IMDFModelBridge<?, ?, ?> bridge = mdfObject.mdfGetOutermostPackage()
        .getBridge();
    if (bridge != null) {
      final IMDFMetaModelInfo metamodelDependantStorage = bridge
          .getMetamodelDependantStorage();
      Collection<Pair<AssociationEnd, AssociationEnd>> associationEnds = metamodelDependantStorage
          .<Pair<AssociationEnd, AssociationEnd>> getAssociationEnds((MofClass) mdfObject
              .refMetaObject());
      if (associationEnds != null) {
        return associationEnds;
      }
    }
    return getAssociationEnds((MofClass) mdfObject.refMetaObject());
  }

  public static Collection<Pair<AssociationEnd, AssociationEnd>> getAssociationEnds(
      MofClass mofClass) {
    final Collection<Pair<AssociationEnd, AssociationEnd>> result = new LinkedHashSet<>();

    final Set<MofClass> visitedClasses = new HashSet<>();
    final LinkedList<MofClass> classesToVisit = new LinkedList<>();
    classesToVisit.add(mofClass);

    while (classesToVisit.size() > 0) {
      final MofClass currentMofClass = classesToVisit.removeFirst();
      if (visitedClasses.add(currentMofClass) == true) {

        // take all referenced typed elements
        for (final Object typedElement : currentMofClass.getTypedElements()) {
          if (typedElement instanceof AssociationEnd) {
            final AssociationEnd thisEnd = (AssociationEnd) typedElement;

            // take the opposite end
            final Association association = (Association) thisEnd
                .getContainer();
            for (Object associationEnd : association.getContents()) {
              if (associationEnd instanceof AssociationEnd
                  && associationEnd != thisEnd) {
                result.add(new Pair(thisEnd,
                    (AssociationEnd) associationEnd));
                break;
              }
            }
          }
        }

        // Also include all super-classes of the current MofClass,
        // because then the associations
        // of a class will also be navigated-through based on
        // Java-inheritance.
        classesToVisit.addAll(currentMofClass.getSupertypes());
      }
    }
    return result;
  }


  /**
   * The method delivers all attributes of a <code>MofClass</code> over all
   * super classes.
   *
   * @param theMofClass
   *      The super-attributes defined in this class and all super-classes are
   *      delivered.
   * @return All attributes as a <code>Set</code>.
   */
  public static Set<Attribute> getAllAttributes(MofClass theMofClass) {
    return getAllAttributes(theMofClass, false);
  }

  /**
   * This method delivers all attributes of a <code>MofClass</code> over all
   * super classes.
   *
   * @param theMofClass
   *      The super-attributes defined in this class and all super-classes are
   *      delivered.
   * @param onlyName
   *      Iff TRUE, only the names (of type String) will be returned.
   * @return The <code>{@link Attribute}</code>-Elements as a <code>Set</code>.
   */
  @SuppressWarnings("unchecked")
  public static Set getAllAttributes(MofClass theMofClass,
                                     boolean onlyName) {
    Collection mofClassAndSuperClasses = getAllTypes(theMofClass);

    Set allAttributes = new HashSet();
    for (Iterator iter = mofClassAndSuperClasses.iterator(); iter
        .hasNext();) {
      MofClass aMofClass = (MofClass) iter.next();

      Iterator<?> contentIter = aMofClass.getContents().iterator();
      while (contentIter.hasNext()) {
        Object content = contentIter.next();
        if (content instanceof Attribute) {
          Attribute attribute = (Attribute) content;
          addFeature(attribute, allAttributes, onlyName);

        }
      }// while
    }// for
    return allAttributes;
  }// getAllAttributes

  /**
   * This method returns a <code>List</code> with all protected attributes of
   * a given class (<code>MofClass</code>) itself, i.e. it does only return
   * attributes defined in this class, but not attributes which are defined in
   * super-classes of this class.
   *
   * @param theMofClass
   *            Specifies the <code>MofClass</code> for which the attributes
   *            will be delivered.
   * @return A <code>List</code> with all protected attributes of a given
   *         <code>MofClass</code>.
   * @see MDFObjectUtil#getAllAttributes(MofClass)
   */
  public static List<Attribute> getProtectedAttributesOfThisClass(
      MofClass theMofClass) {
    List<Attribute> result = new ArrayList<>();

    Iterator<?> contentIter = theMofClass.getContents().iterator();
    while (contentIter.hasNext()) {
      Object content = contentIter.next();
      if (content instanceof Attribute) {
        Attribute attribute = (Attribute) content;
        VisibilityKind visibility = attribute.getVisibility();
        if (visibility.equals(VisibilityKindEnum.PROTECTED_VIS)) {
          result.add(attribute);
        }
      }
    }
    return result;
  }

  /**
   * This method returns a <code>List</code> with all protected attributes of
   * a given class (<code>MDFClass</code>) itself, i.e. it does only return
   * attributes defined in this class, but not attributes which are defined in
   * super-classes of this class.
   *
   * @param mdfClass
   *            Specifies the <code>MDFClass</code> for which the attributes
   *            will be delivered.
   * @return A <code>List</code> with all protected attribute-names of a given
   *         <code>MDFClass</code>.
   */
  public static <T extends MDFObject> List<String> getProtectedAttributeNamesForClass(
      MDFClass<T> mdfClass) {
    List<Attribute> protectedAttributes = getProtectedAttributesOfThisClass((MofClass) mdfClass
        .refMetaObject());
    List<String> attributeNames = new ArrayList<>();
    for (Attribute attribute : protectedAttributes) {
      attributeNames.add(attribute.getName());
    }
    return attributeNames;
  }

  /**
   * This method returns a <code>List</code> with all protected attributes of
   * a given <code>MofClass</code>, optionally including the protected
   * attributes defined in its super-classes.
   *
   * @param theMofClass
   *            Specifies the <code>MofClass</code> for which the attributes
   *            will be delivered.
   * @param considerInheritedAttributes
   *            iff TRUE, the protected attributes of all super-classes are
   *            included as well.
   * @return A <code>List</code> with the protected attributes.
   * @see MDFObjectUtil#getAllAttributes(MofClass)
   */
  public static List<Attribute> getProtectedAttributes(
      MofClass theMofClass, boolean considerInheritedAttributes) {
    List<Attribute> result = new ArrayList<>();
    if (considerInheritedAttributes) {
      Collection<MofClass> mofClassAndSuperClasses = getAllTypes(theMofClass);

      for (MofClass mofCls : mofClassAndSuperClasses) {
        result.addAll(getProtectedAttributesOfThisClass(mofCls));
      }
    } else {
      result = getProtectedAttributesOfThisClass(theMofClass);
    }
    return result;
  }

  /**
   * This method returns a <code>Set</code> with all (own and inherited) references of a
   * given <code>MofClass</code>.
   *
   * @param theMofClass
   *            The role-names of the reference are derived from this class,
   *            including the inherited role-names from the super-classes.
   * @return a <code>Set</code> with references of type <code>Reference</code>.
   *         If the given MofClass contains no references, the <code>Set</code> is empty.
   */
  public static Set<Reference> getAllReferences(MofClass theMofClass) {
    return getAllReferences(theMofClass, false);
  }

  /**
   * This method returns a <code>Set</code> with all (own and inherited)
   * References and their names for a given <code>MofClass</code>.
   *
   * @param theMofClass
   *            The role-names of the reference are derived from this class,
   *            including the inherited role-names from the super-classes.
   * @param onlyName
   *            iff TRUE, then only the names (<code>String</code>-type) of the
   *            references will be delivered, otherwise the reference itself.
   * @return a <code>Set</code> with references.
   */
  @SuppressWarnings("unchecked")
  public static Set getAllReferences(MofClass theMofClass,
                                     boolean onlyName) {
    Set referenceRole = new HashSet();

    Collection<MofClass> mofClassAndSuperClasses = getAllTypes(theMofClass);
    Iterator<MofClass> mofIter = mofClassAndSuperClasses.iterator();
    while (mofIter.hasNext()) {
      MofClass mofClass = mofIter.next();
      List<?> content = mofClass.getContents();
      Iterator<?> iter = content.iterator();
      while (iter.hasNext()) {
        Object o = iter.next();
        if (o instanceof Reference) {
          Reference ref = (Reference) o;
          addFeature(ref, referenceRole, onlyName);

        }
      }
    }
    return referenceRole;
  }//getAllReferences

  /**
   * Adds a feature to a set. The feature itself interpreterer as meta-model-element or
   * specifie via the boolean-parameter 'onlyName', that only the name will be used as
   * key-entry.
   *
   * @param feature
   *      The feature to be added.
   * @param features
   *      The list of features.
   * @param onlyName
   *      iff TRUE, only the names (of type String) will be added, otherwise
   *      the <code>Feature</code> elements.
   */
  @SuppressWarnings("unchecked")
  public static void addFeature(final Feature feature,
                                final Set features, final boolean onlyName) {
    if (onlyName) {
      features.add(feature.getName());
    } else {
      features.add(feature);
    }
  }

  /**
   * Extracts elements (attributes, references,...) of the given <code>MDFObject</code>
   * matching the given <code>Class</code> and a specified role-name.
   *
   * @param theMDFObject
   *            Class derived from
   *            <code>MDFObject</code>.
   * @param theType
   *            Value is a <code><b>Class</b></code>-type, which extends
   *            <code><b>ModelElement</b></code>. The classes must not extend
   *            <code>Tag</code> classes as e.g. <code>TagParameter</code>.
   *            Possible values are: <code>Attribute</code>,
   *            <code>StructuralFeature</code>, <code>Reference</code>,...
   * @param theRoleName
   *            is the name of the <code>ModelElement</code>, which matches the
   *            given <code>theType</code> parameter. If the parameter is
   *            <i>null</i> then all elements will be returned depending on the
   *            given type-parameter.
   * @return A <code>Collection</code> of <code>MofClassifier</code> from the
   *      entities or attributes etc., which matches the given name
   *      (<bTheRoleName</b>) or if null, all elements. The type of the elements
   *      depends on the given <code>theType</code> parameter-value.<br/>
   *      The following example shows how to get all Strings attributes, which
   *      have the role-name "artifactId".<br/>
   *      <code>Collection<<b><i>Attribute</i></b>> artifactAttributes =
   *          getMetaClassInformation<b>(<b>theMDFObject</b>,
   *          <b>Attribute.class</b></b>, <b><i>"artifactId"</i></b>);</code><br/>
   */
  public static <T_Result extends ModelElement> Collection<T_Result> getMetaClassInformation(
      MDFObject theMDFObject, Class<T_Result> theType, String theRoleName) {
    MofClass mofClass = (MofClass) theMDFObject.refMetaObject();
    return getMetaClassInformation(mofClass, theType, theRoleName);
  }

  /**
   * Extracts MetaClass-Informations from a given object/entity, which has a
   * role-name based e.g. a literal-attribute etc. The method therefore
   * extracts meta-information about the object and also a optional
   * non-meta-object. It also verifies, if the extracted meta-object's value
   * matches the given optional non-meta-object (<code>TheValue</code>).
   *
   * @param theMDFObject
   *            Class derived from
   *            <code>MDFObject</code>.
   * @param theType
   *            Value is a <code><b>Class</b></code>-type, which extends
   *            <code><b>ModelElement</b></code>. The classes must not extend
   *            <code>Tag</code> classes as e.g. <code>TagParameter</code>.
   *            Possible values are: <code>Attribute</code>,
   *            <code>StructuralFeature</code>, <code>Reference</code>,...
   * @param theRoleName
   *            is the name of the <code>ModelElement</code>, which matches the
   *            given <code>theType</code> parameter. If the parameter is
   *            <i>null</i> then all elements will be returned depending on the
   *            given type-parameter.
   * @param theValue
   *            is compared for meta-information/elements, which have this
   *            value. This is only possible for <code>Attribute</code> objects, where the
   *            values instances are from type <b>String</b>,<b>Integer</b>,<b>Long</b>,..
   *
   * @return A <code>Collection<<TResult>></code> with the matching elements whose
   *         value equals <code>theValue</code> (both null also matches), or null
   *         if reading a value fails.<br/>
   *         The following example shows how to get one attribute, where the
   *         role-name is "artifactId" and the value is of type <code>String</code>.<br/>
   *         <code>Collection<<b><i>Attribute</i></b>> artifactAttributes =
   *          getMetaClassInformation<b>(<b>theMDFObject</b>,<b>Attribute.class</b></b>, <b><i>"artifactId"</i></b>,<b><i>"computara-1.0"</i></b>);</code><
   */
  public static <T_Result extends ModelElement> Collection<T_Result> getMetaClassInformation(
      MDFObject theMDFObject, Class<T_Result> theType, String theRoleName,
      Object theValue) {

    Collection<T_Result> metaElements = getMetaClassInformation(theMDFObject,
        theType, theRoleName);
    Object result = null;
    Collection<T_Result> results = new HashSet<T_Result>();
    for (T_Result modelElement : metaElements) {
      try {
        result = theMDFObject.mdfGetValue(modelElement.getName());
        if ((result == null) && (theValue == null)) {
          results.add(modelElement);
        }
        if ((result != null) && (result.equals(theValue))) {
          results.add(modelElement);
        }
      } catch (Exception e) {

        return null;
      }
    }
    return results;
  }

  /**
   * Extracts elements (attributes, references,...) from a MetaClass matching
   * the given <code>Class</code> and a specified role-name.
   *
   * @param theMofClass
   *            Class derived from <code>MofClass</code>,
   *            which contains the definition of the
   *            <code>ModelElement</code>-objects.
   * @param theType
   *            Value is a <code><b>Class</b></code>-type, which extends
   *            <code><b>ModelElement</b></code>. Those classes should not
   *            extend <code>Tag</code> classes as e.g.
   *            <code>TagParameter</code>. Possible values are:
   *            <code>Attribute</code>, <code>StructuralFeature</code>,
   *            <code>Reference</code>,...
   * @param theRoleName
   *            is the name of the <code>ModelElement</code>, which matches the
   *            given <code>theType</code> parameter. If the parameter is
   *            <i>null</i> then all elements will be returned depending on the
   *            given type-parameter.
   * @return A <code>Collection<<bTResult</b>></code> from the entities or
   *         attributes etc., which matches the given name (<bTheRoleName</b>)
   *         or if null, all elements. The type of the elements depends on the
   *         given <code>theType</code> parameter-value.<br/>
   *         The following example shows how to get all Strings attributes,
   *         which have the role-name "artifactId".<br/>
   *         <code>Collection<<b><i>Attribute</i></b>> artifactAttributes =
   *                   getMetaClassInformation<b>(<b>theMofClass</b>, <b>Attribute.class</b></b>, <b><i>"artifactId"</i></b>);</code><br/>
   */
  @SuppressWarnings("unchecked")
  public static <T_Result extends ModelElement> Collection<T_Result> getMetaClassInformation(
      MofClass theMofClass, Class<T_Result> theType, String theRoleName) {
    Set<MofClass> mofClassAndSuperClasses = new HashSet<>();
    findSuperTypes(theMofClass, mofClassAndSuperClasses, new HashSet<>());
    updateSuperTypeCache(theMofClass, mofClassAndSuperClasses);

    if (!mofClassAndSuperClasses.isEmpty()
        && ((theRoleName != null) || (theType != null))) {
      Collection<T_Result> result = new HashSet<>();
      for (final Object name : mofClassAndSuperClasses) {
        MofClass aMofClass = (MofClass) name;

        List<?> contents = aMofClass.getContents();
        for (final Object object : contents) {
          if (object instanceof ModelElement) {
            ModelElement modelElement = (ModelElement) object;
            if (theType == null) {
              if (modelElement.getName().equals(theRoleName)) {
                result.add((T_Result) modelElement);
              }
            } else if (theType.isInstance(object)) {
              if ((theRoleName == null)
                  || (modelElement.getName().equals(theRoleName))) {
                result.add(theType.cast(modelElement));
              }
            }
          }
        }
      }
      return result;
    } else {
      return new HashSet<>();
    }
  }

  private static void updateSuperTypeCache(MofClass theMofClass,
                                           Set<MofClass> mofClassAndSuperClasses) {
    Pair<MofClass, Set<MofClass>> cacheEntry = new Pair(
        theMofClass,
        mofClassAndSuperClasses);
    cacheEntry.setValue1(theMofClass);
    cacheEntry.setValue2(mofClassAndSuperClasses);
    superTypeCollectionCache[(cacheCounter % LOCALCACHESIZE)] = cacheEntry;
    cacheCounter = ((cacheCounter + 1) % LOCALCACHESIZE);
  }

  /**
   * Checks, if an object has a meta-class element. This could be generic-java-classes
   * like e.g. an <code>Attribute</code> or <code>Reference</code>.
   * The returned <code>Boolean</code> is only TRUE, if all parameter-values
   * match (for example the given <code>Class</code>, <code>MDFClass</code> and the role-name).
   *
   * @param theMDFObject
   *            Class derived from
   *            <code>MDFObject</code>.
   * @param theType
   *            Value is a <code><b>Class</b></code>-type, which extends
   *            <code><b>ModelElement</b></code>. The classes must not extend
   *            <code>Tag</code> classes as e.g. <code>TagParameter</code>.
   *            Possible values are: <code>Attribute</code>, <code>StructuralFeature</code>,
   *            <code>Reference</code>,...
   * @param theRoleName
   *            is the name of the <code>ModelElement</code>, which matches the
   *            given <code>theType</code> parameter. If the parameter is
   *            <i>null</i> then all elements will be returned depending on the
   *            given type-parameter.
   *
   * @return <code>true</code> or <code>false</code>
   */
  public static <T_Result extends ModelElement> boolean isInMetaClass(
      MDFObject theMDFObject, Class<T_Result> theType, String theRoleName) {
    Collection<T_Result> result = getMetaClassInformation(theMDFObject,
        theType, theRoleName);
    if (result.size() == 0) {
      return false;
    }
    return true;
  }


  /**
   * This method delivers a <code>Collection</code> (<code>MofEntity</code>) from all type-classes
   * of an {@link MDFObject}.
   *
   * @param mdfObject
   *      The type-classes are analyzed for the given {@link MDFObject}.
   * @return the <code>Collection</code> of <code>MofEntity</code>
   *      of all type-classes (including super-classes) from the given {@link MDFObject}.
   *      If the parameter is NULL, then the result is an empty <code>Collection</code>.
   */
  public static Collection<MofClass> getAllTypes(MDFObject mdfObject) {
    if (mdfObject != null) {
      return getAllTypes((MofClass) mdfObject.refMetaObject());
    } else {
      return Collections.emptyList();
    }
  }


  /**
   * This method delivers a <code>Collection</code> with all type-references
   * (<code>MofClass</code> or <code>String</code>) of all type-classes
   * (incl. Super-classes) from a given <code>MofClass</code>.
   *
   * @param theMofClass
   *            The type-classes are analyzed for the given
   *            <code>MofClass</code>.
   * @return the <code>Collection</code> of <code>MofClass</code> from all
   *         type-classes (including super-classes). If the parameter is null,
   *         then the result is an empty <code>Collection</code>.
   */
  public static Collection<MofClass> getAllTypes(MofClass theMofClass) {
    return getAllTypes(theMofClass, false);
  }

  /**
   * The method delivers all type-references of {@link MofClass} over all
   * super classes.
   *
   * @param theMofClass
   *            All type-references of super-classes are included.
   * @param onlyName
   *            iff TRUE, only the names (of type String) will be returned,
   *            otherwise the <code>Classifier</code> elements.
   * @return A <code>Collection</code> with all type references (as
   *         <code>Classifier</code> or <code>String</code>).
   */
  public static Collection getAllTypes(MofClass theMofClass,
                                       boolean onlyName) {
    if (theMofClass == null) {
      return new HashSet();
    }
    if (onlyName) {
      Set<String> result = new HashSet<>();
      findSuperTypesOnlyName(theMofClass, result, new HashSet<>());
      return result;
    } else {
      Set<MofClass> result = new HashSet<>();
      findSuperTypes(theMofClass, result, new HashSet<>());
      updateSuperTypeCache(theMofClass, result);
      return result;
    }
  }

  public static final class ClassifierStringMDFObjectCreator
    implements
      IMDFObjectCreatorReplaceClassifier<String> {
    public ClassifierStringMDFObjectCreator() {
    }

    @Override
    public MDFObject create(final MDFOutermostPackage inOutermostPackage,
        final String inObjectClassifier) throws GModelBridgeException {
      return inOutermostPackage.getBridge().createMDFObjectByName(
          inObjectClassifier);
    }
  }

  public static final class InterfaceClassMDFObjectCreator
    implements
      IMDFObjectCreatorReplaceClassifier<Class<? extends MDFObject>> {
    public InterfaceClassMDFObjectCreator() {
    }

    @Override
    public MDFObject create(final MDFOutermostPackage inOutermostPackage,
        final Class<? extends MDFObject> inObjectClassifier)
        throws GModelBridgeException {
      try {
        return (MDFObject) inOutermostPackage.create(inObjectClassifier);
      } catch (Exception e) {
        throw new GModelBridgeException(
          "error while creating object to classifier " + inObjectClassifier,
          e);
      }
    }
  }

  public static interface IRefuseCopyActionListener extends
      IMDFRefusedActionListener {

    MultiStatus getStatus();

  }

  public static interface IRelationConflictHandler {

    IStatus handleConflictAtTo1Relation(MDFObject theObject,
                                        String relationName, MDFObject existingValue, MDFObject conflictingValue,
                                        MDFObject currentObject, MDFObject allocatedObject);

  }

}
