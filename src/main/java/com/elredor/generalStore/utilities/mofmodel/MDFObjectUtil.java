package com.elredor.generalStore.utilities.mofmodel;
import aquintos.core.mm.container.MContainer;
import aquintos.core.mm.container.MContainerInstance;
import aquintos.core.mm.container.MContainerType;
import aquintos.log.Log;
import aquintos.log.progress.ProgressMonitorRegistry;
import aquintos.mdf.AbstractMDFObjectProxy;
import aquintos.mdf.ICloneEnvironment;
import aquintos.mdf.MDFNoReadAccessProxy;
import aquintos.mdf.bridge.IMDFMetaModelInfo;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mdf.consistencychecks.IConsistencyCheckService;
import aquintos.mdf.dblayer.IDynamicLoadService;
import aquintos.mdf.exception.MDFUnkownClassException;
import aquintos.mdf.mmregistry.IMDFMetamodelMetadata;
import aquintos.mdf.modification.ModifiableState;
import aquintos.mm.impl.m2m.rm3.core.IM2MModelElement;
import aquintos.mmregistry.IMetamodelIdentifier;
import aquintos.mmregistry.IMetamodelMetadata;
import aquintos.mmregistry.MetamodelMetadataServiceHelper;
import aquintos.modelbridge.BridgeFactoryHelper;
import aquintos.modelbridge.IBridgeFactory;
import aquintos.utilities.ObjectUtils;
import aquintos.utilities.Pair;
import aquintos.utilities.caching.TempCacheRegistry;
import aquintos.utilities.collections.Generifier;
import aquintos.utilities.collections.IMultiValueMap;
import aquintos.utilities.collections.MultiValueMap;
import aquintos.utilities.collections.Ref;
import aquintos.utilities.collections.Triple;
import aquintos.utilities.concurrent.CallableAdapter;
import aquintos.utilities.concurrent.ICallable;
import aquintos.utilities.service.IShortTermedServiceUse;
import aquintos.utilities.service.MandatoryOSGiServiceUse;
import aquintos.utilities.service.OSGiServiceUse;
import aquintos.utilities.status.ResultStatus;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.UUIDFactory;
import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.model.GMDObject;
import com.elredor.generalStore.model.GModelBridgeException;
import com.elredor.generalStore.model.ICheckoutable;
import com.elredor.generalStore.model.IModelBridge;
import com.elredor.generalStore.model.MDFIncorrectSerializationException;
import com.elredor.generalStore.model.MDFRuntimeException;
import com.elredor.generalStore.tools.m2m.utility.GMetaModelUtilities;
import com.elredor.generalStore.utilities.IAdditionalModelConstrain;
import com.vector.annotations.obfuscation.Keep;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.Classifier;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.Feature;
import javax.jmi.model.Import;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofFile;
import javax.jmi.model.MofPackage;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Namespace;
import javax.jmi.model.Reference;
import javax.jmi.model.StructuralFeature;
import javax.jmi.model.Tag;
import javax.jmi.model.VisibilityKind;
import javax.jmi.model.VisibilityKindEnum;
import javax.jmi.reflect.CompositionCycleException;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import lombok.SneakyThrows;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.xml.sax.SAXException;
import ru.novosoft.mdf.ext.IIgnoreCheckInStatesAndLocksResult;
import ru.novosoft.mdf.ext.IMDFNameProvider;
import ru.novosoft.mdf.ext.IMDFRefusedActionListener;
import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFBaseObject;
import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFFeatured;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFObjectWrapper;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.ext.MDFReuseUnit;
import ru.novosoft.mdf.ext.MDFTag;
import ru.novosoft.mdf.ext.MofModelPackage;
import ru.novosoft.mdf.ext.SimpleDate;
import ru.novosoft.mdf.impl.CloneEnvironment;
import ru.novosoft.mdf.impl.IIgnoreLockAndCheckoutStatesService;
import ru.novosoft.mdf.impl.MDFAttributeInfo;
import ru.novosoft.mdf.impl.MDFFeatureInfo;
import ru.novosoft.mdf.impl.MDFReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;
import ru.novosoft.mdf.impl.MDFRelationInfo;
import ru.novosoft.mdf.impl.MDFRichText;
import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;
import vi.mdf.nodsl.modeling.internal.proxies.IMDFObjectProxyBuilder;
import vi.mdf.nodsl.modeling.internal.serialization.DefaultSerializedModelInfoChecker;
import vi.mdf.nodsl.modeling.internal.serialization.SerializationConfiguration;
import vi.mdf.nodsl.modeling.util.AllInstancesOfTypeProvider;
import vi.mdf.nodsl.modeling.util.IAssociationFilter;
import vi.mdf.nodsl.modeling.util.ModelUtil;
import vi.mdf.nodsl.modeling.util.container.MDFContainerUtil;
import vi.mdf.nodsl.modeling.util.deletion.DeletePropagationHelper;
import vi.mdf.nodsl.modeling.util.deletion.IMDFDeletion;
import vi.status.nodsl.base.IResultStatus;

/**
 * Static helpers for working with MOF/MDF model elements (such as {@link MDFObject}) and their relations:
 * naming, type checks, tag checks, child traversal and type-based lookup; merging, cloning and inspecting
 * model objects; updating, checking and converting MDF objects, UUIDs, containers and dates.
 */
@SuppressWarnings("deprecation")
@Keep()
public class MDFObjectUtil {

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

	private static Collection<MofClass> findSuperTypes(final MofClass theMofClass, final Collection<MofClass> superTypes, final Set<MofClass> visitedTypes) {
		if (theMofClass == null) {
			return superTypes;
		}
		for (int i = 0; i < LOCALCACHESIZE; i++) {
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

	public static String getFullyQualifiedRolename(ICheckoutable checkoutable, String roleName)
	{
		String className = checkoutable.getObjectClass();
		int lastDotPos = className.lastIndexOf('.');
		if(lastDotPos > -1)
		{
			return new StringBuilder(className.substring(lastDotPos + 1)).append(".").append(shortenName(roleName)).toString();
		}
		return new StringBuilder(className).append(".").append(shortenName(roleName)).toString();
	}

	
	public static boolean isSubtypeOf(MDFObject object,String theSuperType) {
		Collection<MofClass> myTypes = getAllTypes(object);
		
		for (MofClass mofClass : myTypes) {
			if(mofClass.getName().equals(theSuperType)){
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean isSubtypeOf(MofClass object,String theSuperType) {
		Collection<MofClass> myTypes = getAllTypes(object);
		
		for (MofClass mofClass : myTypes) {
			if(mofClass.getName().equals(theSuperType)){
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean isChildRole(MDFObject object,String theRoleName) {
		return getAvailableChildrenRoleNames(object).contains(theRoleName);
	}
	
	public static boolean isReferenceRole(MDFObject object,String theRoleName) {
		return getAvailableReferenceRoleNames(object).contains(theRoleName);
	}
	
	public static String getElementName(IM2MModelElement object) {
		IMDFNameProvider nameProvider = NameProvider.getNameProvider(object);
		if(nameProvider != null) {
			return nameProvider.getName(object);
		}
		if(object instanceof MDFObject) {
			MDFObject mdfObject = (MDFObject) object;
			IModelBridge<?, ?, ?, ?> bridge = mdfObject.mdfGetOutermostPackage().getBridge();
			return bridge.getNameOfElement(object);
		}
		return "eObject";
	}
  
	public static void setElementName(MDFObject theObject, String theNewName) {
		IMDFNameProvider nameProvider = NameProvider.getNameProvider(theObject);
		if(nameProvider != null) {
			String newName = nameProvider.setName(theObject, theNewName);
			if(newName != null)	{
				return;
			}
		}
		IModelBridge<?, ?, ?, ?> bridge = theObject.mdfGetOutermostPackage().getBridge();
		bridge.setNameOfElement(theObject, theNewName);
	}
	
	/**
	 * Shortens a name separated by . to its last segment.
	 * 
	 * @param name the full name
	 * @return the shortened name
	 */
	public final static String shortenName(String name){
		int lastDotPos = name.lastIndexOf('.');
		if(lastDotPos > -1){
			return name.substring(lastDotPos + 1);
		}
		return name;
	}
	
	public static MofClass getMetaObject(String className, IMDFModelBridge<?, ?, ?> modelBridge) {
		
		Class<? extends RefObject> classForName = modelBridge.getClassFromLocalName(MDFObjectUtil.getCorrectClassTypeName(modelBridge.getGenericExtend(), className, null));
		try	{
			Class<? extends RefClass> classClassFromInterface = modelBridge.getClassClassFromInterface(classForName);
			return (MofClass) modelBridge.getGenericExtend().getMetaObject(classClassFromInterface).refMetaObject();
		}
		catch(ClassNotFoundException e)	{
			Log.logException("", e);
		}
		
		return null;
	}

	public static MofClass getMetaObject(Class<? extends MDFObject> interfaceType, MDFOutermostPackage outermost) {
		MDFClass<?> mdfClass = getMDFClass(outermost, interfaceType);
		return (MofClass) mdfClass.refMetaObject();
	}

	/**
	 *  Finds the nearest composite parent shared by both objects (an object counts as its own parent).
	 *  @param thisObject First object
	 *  @param otherObject Second object
	 *  @return the nearest common parent, or null if there is none
	 */
	public final static MDFObject findNearestCommonParent(MDFObject thisObject, MDFObject otherObject) {
		MDFObject commonParent = null ;		
		Set<MDFObject> thisParents = new HashSet<MDFObject>() ;
		
		MDFObject parentObject = thisObject ;
		while(parentObject != null)	
		{
			thisParents.add(parentObject);			
			parentObject = parentObject.refImmediateComposite();
		}
		parentObject = otherObject ;
		while(parentObject != null)	
		{
			if(thisParents.contains(parentObject))			
			{				
				commonParent = parentObject ;
				break ;
			}
			parentObject = parentObject.refImmediateComposite();
		}			
		return commonParent ;
	}
	
	public static boolean hasTag(List<?> tagList, MDFTag mdfTag, Object... expectedValues) {		
		for(Object o : tagList){
			Tag tag  = (Tag) o;
			if(mdfTag.getTagName().equals(tag.getTagId())){				
				if(expectedValues.length > 0){
					List<?> values = tag.getValues();
					if(values.isEmpty()) return false;
					if(values.size() != expectedValues.length) return false;
					int count = 0;
					boolean expectedValuesMatch = true;
					for (Object valueFromTag : values) {
						Object expectedValue = expectedValues[count++];
						if(!valueFromTag.equals(expectedValue.toString())){
							expectedValuesMatch = false;
							break;
						}
					}
					return expectedValuesMatch;					
				} else {
					return true;					
				}								
			}
		}
		return false;
	}	
	
	public static Set<MDFTag> getMDFTags(ModelElement modelElement){
		Set<MDFTag> mdfTags = new HashSet<MDFTag>();
		List<?> tagList = modelElement.getTag();
		for (Object object : tagList) {
			Tag tag = (Tag) object;
			String tagId = tag.getTagId();
			for(MDFTag mdfTag : MDFTag.values()){
				if(mdfTag.getTagName().equals(tagId)){
					mdfTags.add(mdfTag);
				}
			}
		}
		return mdfTags;
	}
	
	/**
	 * Provides access to the children of a {@link RefObject} in an optimized way. 
	 * It places a hint to the persistence layer that this object and all its children may be traversed (using the default hint). 
	 * This methods add all children that conform to T_ElementType to the provided toSaveTo {@link Collection}.
	 * @param refObj The object which children shall be retrieved.
	 * @param toSaveTo The object which will save all its children which are of class {@link T_ElementType}
	 * @param preLoadSubTree Indicate if the traversal hint should be set.
	 */
	public static <T_ElementType extends RefObject> void getAllChildrenRecursive (RefObject refObj, Collection<T_ElementType> toSaveTo, boolean preLoadSubTree){ 
		if (toSaveTo == null)
			return;

		if ( refObj instanceof MDFObject && preLoadSubTree){
			((MDFObject)refObj).mdfGetOutermostPackage().getDB().hintSubtreeTraverse((MDFObject)refObj);
		}
		
		MDFObjectUtil.internalGetAllChildrenRecursive((MDFObject)refObj, toSaveTo);
	}
	
	/**
	 * Provides access to the children of a {@link RefObject} in an optimized way. 
	 * It places  hint to the persistence layer that this object and all its children may be traversed.
	 * This methods will return a copy of all children that conform to T_ElementType.
	 * @param refObj The object which children shall be retrieved.
	 */
	public static <T_ElementType extends RefObject> Collection<T_ElementType> getAllChildrenRecursive (RefObject refObj){ 
		Collection<T_ElementType> children = new HashSet<T_ElementType>();
		getAllChildrenRecursive(refObj, children);
		return children;
	}
	
	public static <T_ElementType extends RefObject> void getAllChildrenRecursive (RefObject refObj, Collection<T_ElementType> toSaveTo){ 		
		getAllChildrenRecursive(refObj, toSaveTo, true);
	}
	
	
	@SuppressWarnings("unchecked")
	private static <T_ElementType extends RefObject> void internalGetAllChildrenRecursive (MDFObject refObj, Collection<T_ElementType> toSaveTo){

		Set<T_ElementType> set = (Set) refObj.mdfGetElementContents();
		if (set.size() > 0){									
			toSaveTo.addAll(set);
			for (RefObject ref : set) {			
				internalGetAllChildrenRecursive((MDFObject)ref, toSaveTo);
			}
			return;			
		}	
	}
	
	
	@SuppressWarnings("unchecked")
	public static <T_ElementType extends MDFObject> void getAllChildrenRecursive (MDFObject source, Collection<T_ElementType> toSaveTo, Class<T_ElementType> classConstrain)
	{
		getAllChildrenRecursive(source, toSaveTo, classConstrain,true);

	}

	public static <T_ElementType extends MDFObject> void getAllChildrenRecursive (MDFObject source, Collection<T_ElementType> toSaveTo, Class<T_ElementType> classConstrain, boolean preLoadSubTree){
		
		if(toSaveTo==null || classConstrain==null)
			return;
			
		if(preLoadSubTree) {
			source.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(source);
		}
		
		internalGetAllChildrenRecursive(source, toSaveTo, classConstrain);
		
	}
	
				
	@SuppressWarnings("unchecked")
	private static <T_ElementType extends MDFObject> void internalGetAllChildrenRecursive (MDFObject startObject, Collection<T_ElementType> toSaveTo, Class<T_ElementType> onlyAssignableClasses){	
		
		Set<MDFObject> set = startObject.mdfGetElementContents();
		if (set.size() > 0){									
				for (MDFObject ref : set) {			
				if(onlyAssignableClasses.isAssignableFrom(ref.getClass()))
					toSaveTo.add((T_ElementType)ref);	
				internalGetAllChildrenRecursive(ref, toSaveTo,onlyAssignableClasses);
		}
		}			
	}
				
	
	
	@SuppressWarnings("unchecked")	
	public static void getAllChildren (MDFObject startObject, Collection<MDFObject> toSaveTo, boolean preLoadSubTree){ 
		
		if (toSaveTo == null)
			return;
		
			if(preLoadSubTree)  
				startObject.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(startObject);	
			
		
			Deque<MDFObject> stack= new ArrayDeque<MDFObject>();// Avoid trace stack for large models			
			stack.push(startObject);
			while (!stack.isEmpty()){
				MDFObject object = stack.pop();
				toSaveTo.add(object);
				Set<MDFObject> mdfGetElementContents = object.mdfGetElementContents();							
				stack.addAll(mdfGetElementContents);
			}
				
	}
	
	
	
	
	public static <T_CallException extends Exception> void executeForEachChild(MDFObject artifact, CallableAdapter<Void, MDFObject, T_CallException> callable) throws T_CallException{
		artifact.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(artifact);
		MDFObjectUtil.internalExecuteForEachChild(artifact,callable);
	}
	
	private static void internalExecuteForEachChild(MDFObject artifact, Consumer<MDFObject> consumer){
			Set<MDFObject> elements = artifact.mdfGetElementContents();
			for (MDFObject element : elements) {
				consumer.accept(element);
				MDFObjectUtil.internalExecuteForEachChild(element,consumer);
			}
		}
	
	public static void executeForEachChild(MDFObject artifact, Consumer<MDFObject> consumer) {
		artifact.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(artifact);
		MDFObjectUtil.internalExecuteForEachChild(artifact,consumer);
	}
	
	private static <T_CallException extends Exception> void internalExecuteForEachChild(MDFObject artifact, CallableAdapter<Void, MDFObject, T_CallException> callable) throws T_CallException{
		Set<MDFObject> elements = artifact.mdfGetElementContents();
		for (MDFObject element : elements) {
					callable.setInput(element);				
					
					callable.call();
					internalExecuteForEachChild(element,callable);
		}
	}
	
	public static <T_CallException extends Exception> void executeForChild(MDFObject artifact, CallableAdapter<Boolean, MDFObject, T_CallException> callable) throws T_CallException {
		artifact.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(artifact);
		internalExecuteForChild(artifact,callable);
	}
	
	private static <T_CallException extends Exception> void internalExecuteForChild(MDFObject artifact, CallableAdapter<Boolean, MDFObject, T_CallException> callable) throws T_CallException {
		Set<MDFObject> elements = artifact.mdfGetElementContents();
		for (MDFObject element : elements) {
					callable.setInput(element);				
					Boolean result = callable.call();
					if(result){
						executeForChild(element,callable);
					}
		}
	}
	
	public static Class<? extends MDFClass<?>> getClassClass(MDFObject someRefObject, MofClass metaClass) {
		IInternalMDFOutermostPackage repository = (IInternalMDFOutermostPackage)someRefObject.mdfGetOutermostPackage();
		Class<? extends MDFClass<?>> ret = repository.getClassClass(metaClass).asSubclass(MDFClass.class);
		return ret;
	}
	
	public static Class<? extends MDFClass<?>> getClassClass(MDFObject someRefObject) {
		MofClass metaClass = (MofClass) someRefObject.refMetaObject();
		return getClassClass(someRefObject, metaClass);
	}
	
	
	
	
	@SuppressWarnings("unchecked")
	public static List<MDFObject> putListAccordingDescentOrder(List<MDFObject> theMDFObjects) {
		List<MDFObject> list = new ArrayList<MDFObject>(theMDFObjects); // Copy list
		List<MDFObject> orderedList = new ArrayList<MDFObject>();
		while (!list.isEmpty()) {
			MDFObject ancestor = list.get(0);
			for (int j = 0; j < list.size(); j++) {
				MDFObject obComp = (MDFObject) list.get(j);
				if(MDFObjectUtil.isDescendant(ancestor, obComp)) {
					ancestor = obComp;
				}
			}
			list.remove(ancestor);
			orderedList.add(ancestor);
		}
		return orderedList;
	}
	

	/**
	 * 
	 * Returns the objects of the input collection that have no composite ancestor within the
	 * collection (ignoring removed objects as ancestors). The input collection is not modified;
	 * if no object is filtered out, the input collection itself is returned.
	 * 
	 * @param theObjects set of objects(artifacts etc)
	 * @return collection with object that represent that root of a sub graph.
	 */
	public static <T_Result extends MDFObject> Collection<T_Result> getRootsOfDisjunctSubtreesAndDeleteChilds(Collection<T_Result> theObjects) {
		
		Map<String, T_Result> xmi2Objs = new HashMap<String, T_Result>();
		for (T_Result obj : theObjects) {
			if(obj.refIsRemoved()) {
				continue;
			}
			xmi2Objs.put(obj.getXMIID(), obj);
		}
		Set<T_Result> objToBeremoved = new HashSet<T_Result>();
		for (T_Result currentobj : theObjects) {
			MDFObject parent = currentobj.refImmediateComposite(); 
			while(parent != null) {
				if(xmi2Objs.get(parent.getXMIID()) != null) {
					objToBeremoved.add(currentobj);
					break;
				}
				parent = parent.refImmediateComposite();
			}
		}
		
		if(objToBeremoved.size() > 0) {
			Collection<T_Result> result = new ArrayList<T_Result>(); 
			for (T_Result refObject : theObjects) {
				if(!objToBeremoved.contains(refObject)) {
					result.add(refObject);
				}
			}
			return result;
		} else {
			return theObjects;
		}
	}
	
	/**
	 * Takes a bunch of RefObjects or Subclasses thereof, which may be in a parent - child relationship,
	 * and extracts the "parents", i.e. objects without parents within the same collection.  
	 * @param artifacts the objects to filter
	 * @return the objects without an ancestor within the collection
	 */
    public static <T_Result extends MDFObject> Set<T_Result> extractRoots(Collection<T_Result> artifacts) {
        Set<T_Result> roots = new HashSet<T_Result>(artifacts);
        Iterator<T_Result> it = roots.iterator();
        while (it.hasNext()) {
            T_Result possibleRoot = it.next();
            MDFObject parent = possibleRoot.refImmediateComposite();
            while (parent != null) {
                if (roots.contains(parent)) {
                    it.remove();
                    break;
                }
                parent = parent.refImmediateComposite();
            }
        }
        return roots;
    }

    
    public static boolean isDescendant(MDFObject mdfObject, MDFObject theComparedMDFObj)
    {
    	
    	MDFObject theMDFObject = mdfObject;
    	if (theMDFObject == theComparedMDFObj) {
    		return false;
    	}
        do {
            if (theMDFObject.refImmediateComposite() == null) {
            	return false;
            }

            theMDFObject = (MDFObject)theMDFObject.refImmediateComposite();

            if (theMDFObject == theComparedMDFObj) {
            	return true;
            }
        } while (true);
    	
    }
    
	@SuppressWarnings("unchecked")
	@Deprecated
	public static <T_RefObject extends RefObject> Collection<T_RefObject> getAllOfTypeUntyped(MDFOutermostPackage outerMost, Class<? extends RefClass> type) {		
		RefClass typeClass = (RefClass) outerMost.getMetaObject(type);
		return (Collection<T_RefObject>) typeClass.refAllOfType();
	}

	@SuppressWarnings("unchecked")
	@Deprecated
	public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllOfType(MDFOutermostPackage outerMost, Class<? extends MDFClass<T_RefObject>> type) {
		MDFClass<T_RefObject> typeClass = outerMost.getMetaObjectProxy(type);
		return (Collection<T_RefObject>) typeClass.refAllOfType();
	}

	@SuppressWarnings("unchecked")
	@Deprecated
	public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllOfExactType(MDFOutermostPackage outerMost,
			Class<? extends MDFClass<T_RefObject>> type) {		
	
		MDFClass<T_RefObject> typeClass = outerMost.getMetaObjectProxy(type);		
		return (Collection<T_RefObject>) typeClass.refAllOfClass();
	}
	
	
	public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllOfExactType(MDFOutermostPackage outerMost,
			Class<? extends MDFClass<T_RefObject>> type,RefObject parent) {
		
		Collection<T_RefObject>  allExactOfType = null;
			
		allExactOfType = getAllOfExactType(outerMost,type);	
	
		Collection<T_RefObject> returnList = new ArrayList<T_RefObject>();
		for (T_RefObject refObject : allExactOfType) {
			
			boolean deepComposite = MDFObjectUtil.isDeepComposite((MDFObject) parent, refObject);
			if(deepComposite){
				returnList.add(refObject);
			}			
		}		
		
		return Collections.unmodifiableCollection(returnList) ;
	}
	
	/**
	 * Acts like {@link #getAllOfTypeSafe(MDFOutermostPackage, Class)}.
	 * Only this method is untyped it takes a subtype from {@link RefClass} which it not connected to a template type.
	 */
	@Deprecated
	public static <T_RefObject extends RefObject> Collection<T_RefObject> getAllOfTypeSafeUntyped(MDFOutermostPackage outerMost, Class<? extends RefClass> type) {
		
		if(!isClassInOutermostUntyped(outerMost, type))  {
			return Collections.emptyList();			
		} else {
			return getAllOfTypeUntyped(outerMost, type);
		}		
	}
	
	/**
	 * Returns elements of type + subtypes. 
	 * If you want to ignore the subtypes please use {@link #getAllOfExactType(MDFOutermostPackage, Class)} instead!
	 */
	public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllOfTypeSafe(MDFOutermostPackage outerMost, Class<? extends MDFClass<T_RefObject>> type) {
		
		if(!isClassInOutermost(outerMost, type)) {
			return Collections.emptyList();			
		} else {
			return getAllOfType(outerMost, type);
		}		
	}
	
	/**
	 * Returns null, if find no element. please consider to use isClassInOutermost
	 */
	public static <T_RefObject extends MDFObject> T_RefObject getFirstOfTypeSafe(MDFOutermostPackage outerMost, Class<? extends MDFClass<T_RefObject>> type) {
		Collection<T_RefObject> collection = getAllOfTypeSafe(outerMost, type);
		if(collection != null && collection.size() > 0) {
			Iterator<T_RefObject> iterator = collection.iterator();
			return iterator.next();
		} else {
			return null;
		}
	}

	/**
	 * Like {@link #getAllOfTypeSafe(MDFOutermostPackage, Class)}, but returns only already loaded elements.
	 */
	public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllLoadedOfTypeSafe(MDFOutermostPackage outerMost, Class<? extends MDFClass<T_RefObject>> type) {
		
		if(!isClassInOutermost(outerMost, type)) {
			return Collections.emptyList();			
		} else {
			return getAllLoadedOfType(outerMost, type);
		}		
	}
	
	// Checks whether the class, reloaded by its own class loader, is known to the repository.
	@SuppressWarnings("rawtypes")
	public static boolean isClassInOutermostUntyped(MDFOutermostPackage outerMost, Class<? extends RefClass> type) {		
		ClassLoader classLoader = type.getClassLoader();
		try {		
			MDFClass mdfClass = (MDFClass) outerMost.getMetaObject(classLoader.loadClass(type.getName()));
			if(mdfClass == null) {
				return false;
			} else {
				return true;
			}
		} catch (MDFUnkownClassException | ClassNotFoundException e) {
			return false;
		}				
	}	
	
	// Checks whether the class, reloaded by its own class loader, is known to the repository.
	public static <T extends MDFObject> boolean isClassInOutermost(MDFOutermostPackage outerMost, Class<? extends MDFClass<T>> type) {
		
		ClassLoader classLoader = type.getClassLoader();
		try {		
			@SuppressWarnings("unchecked")
			Class<? extends MDFClass<T>> loadedClass = (Class<? extends MDFClass<T>>) classLoader.loadClass(type.getName());
			MDFClass<T> mdfClass = outerMost.getMetaObjectProxy(loadedClass);
			if(mdfClass == null) {
				return false;
			} else {
				return true;
			}
		} catch (MDFUnkownClassException | ClassNotFoundException e) {
			return false;
		}				
	}
	
	// Returns the mandatory meta classes of the repository's metamodel, or an empty
	// collection if its metadata is not MDF metadata.
	public static Collection<Class<?>> getMandatoryTypesAsClass(MDFOutermostPackage outermostPackage) {

		BundleContext bundleContext = FrameworkUtil.getBundle(MDFObjectUtil.class).getBundleContext();
		ServiceReference<IMetamodelMetadata> serviceReference = null;
		try {
			serviceReference = MetamodelMetadataServiceHelper.getServiceReference(bundleContext,
					outermostPackage.getBridge().getMetamodelIdentifier());
			IMetamodelMetadata metamodelMetadata = bundleContext.getService(serviceReference);
			if (metamodelMetadata instanceof IMDFMetamodelMetadata) {
				Collection<String> mandatoryMetaClasses = ((IMDFMetamodelMetadata) metamodelMetadata)
						.getMandatoryMetaClasses();
				Collection<Class<?>> typesToLoad = new ArrayList<Class<?>>();
				for (String type : mandatoryMetaClasses) {
					try {
						Class<?> classForName = outermostPackage.getBridge().getClassForName(type);
						typesToLoad.add(classForName);
					} catch (ClassNotFoundException e) {
						Log.logException("", e);
					}
				}
				return typesToLoad;
			}
		} finally {
			if(serviceReference != null) {
				bundleContext.ungetService(serviceReference);
			}
		}		
		return Collections.emptyList();
	}

	public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllOfTypes(MDFOutermostPackage outerMost, Collection<Class<?>> types) {
		
		loadAllOfTypes(outerMost, types);
		
		Collection<T_RefObject> result = new HashSet<T_RefObject>();
		
		for (Class<?> class1 : types) {
			@SuppressWarnings("unchecked")
			Class<? extends MDFClass<T_RefObject>> class2 = (Class<? extends MDFClass<T_RefObject>>)class1;
			
			MDFClass<T_RefObject> typeClass = outerMost.getMetaObjectProxy(class2);
			
			result.addAll(typeClass.refAllOfType());	// includes subclasses
		}
		
		return result;
	}

    private static void loadAllOfTypes(final MDFOutermostPackage outerMost, final Collection<Class<?>> types) {
        IDynamicLoadService dynamicLoadService = outerMost.getDB().getDynamicLoadService();
        if (dynamicLoadService != null) {
            dynamicLoadService.loadAllOfType(null, types, new NullProgressMonitor());
        }
    }
   
   /**
    * Returns
    * all instances of the given {@code type}, that are currently in a dynamically loaded state.
    */                                           
    public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllLoadedOfType
                                                                           (MDFOutermostPackage   outerMost,
                                                                            Class<? extends MDFClass<T_RefObject>> type)
   {
      MDFClass<T_RefObject> typeClass = 
                       outerMost.getMetaObjectProxy(type);
      return typeClass.refAllLoadedOfType();
   }
   /**
    * Returns
    * all instances of the given {@code type}, that are contained, possibly transitively, in the
    * composite {@code parent}.
    */                                           
    public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllOfType
                                                                           (MDFOutermostPackage   outerMost,
                                                                            Class<? extends MDFClass<T_RefObject>> type,
                                                                            RefObject parent)
   {
      return getAllOfType(outerMost, type, parent, false);
   }

   /**
    * Returns all instances of the given {@code type}, that are currently in a dynamically loaded state 
    * and contained, possibly transitively, in the composite {@code parent}. 
    */                                           
    public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllLoadedOfType
                                                                           (MDFOutermostPackage   outerMost,
                                                                            Class<? extends MDFClass<T_RefObject>> type,
                                                                            RefObject parent)
   {
      return getAllOfType(outerMost, type, parent, true);
   }

    /**
     * Returns
     * all instances of the given {@code type}, that are contained, possibly transitively, in the
     * composite {@code parent}.
     * Only includes instances of the given {@code type}, that are currently in a dynamically loaded state, if
     * {@code onlyLoaded} is {@code true}
     */                                           
    public static <T_RefObject extends MDFObject> Collection<T_RefObject> getAllOfType
                                                                           (MDFOutermostPackage   outerMost,
                                                                            Class<? extends MDFClass<T_RefObject>> type,
                                                                            RefObject parent, boolean onlyLoaded)
    {
       Collection<T_RefObject> allOfType = null;
       if(onlyLoaded){
          allOfType = getAllLoadedOfType(outerMost, type);
       }
       else{
          allOfType = getAllOfType(outerMost, type);
       }
       Collection<T_RefObject> returnList = new ArrayList<T_RefObject>();
       for (T_RefObject refObject : allOfType) {
          boolean deepComposite = isDeepComposite((MDFObject)parent, refObject);
          if (deepComposite){
             returnList.add(refObject);
          }
       }
       return Collections.unmodifiableCollection(returnList);
    }
   
   /**
    * determines whether o1 is a direct or indirect composite parent of o2
    */
   public static boolean isDeepComposite(MDFObject o1, MDFObject o2) {
      MDFObject immedComp = o2.refImmediateComposite();
      if (immedComp == null)
         return false;
      else if (immedComp.equals(o1))
         return true;
      else
         return isDeepComposite(o1, immedComp);
   }
   /**
    * Get a list of all instances of a specific type.
    * 
    * @param theRoot some instance in the package, where the search shall start
    */
   public static List<MDFObject> getAllInstancesOfType(String     theType,
                                                       MDFObject theRoot,
                                                       boolean   findSubClassesAlso)
   {
      return getAllInstancesOfType(theType, theRoot, findSubClassesAlso, true);
   }
   
   /**
    * Get a list of all instances of a specific type.
    * 
    * @param theRoot some instance in the package, where the search shall start
    */
   public static List<MDFObject> getAllInstancesOfType(String     theType,
                                                       MDFObject theRoot,
                                                       boolean   findSubClassesAlso,
                                                       boolean   forContainment)
   {
      AllInstancesOfTypeProvider provider = new AllInstancesOfTypeProvider(theType,
                                                                           findSubClassesAlso,
                                                                           forContainment);
      return provider.getAllInstancesOfType(theRoot);
   }
   
   public static Reference getReferenceByName(MofClass     mofClass,
                                              String desiredReferenceName) {
      Set<Reference> references = getAllReferences(mofClass);
      for (Reference reference : references) {
         if (reference.getName().equals(desiredReferenceName)) {
            return reference;
         }
      }
      return null;
   }
   
   public static Reference getReferenceByName(MDFObject mdfObject,
                                              String    desiredReferenceName) {
      if (mdfObject != null) {
         return getReferenceByName((MofClass) mdfObject.refMetaObject(), desiredReferenceName);
      }
      return null;
   }
   
   public static String getAttributeNLS(MDFObject mofClass,
                                        String            desiredAttributeName) {
      return getAttributeNLS((MofClass) mofClass.refMetaObject(), desiredAttributeName);
   }
   
   public static String getAttributeNLS(MofClass     mofClass,
                                        String desiredAttributeName) {
      Set<Attribute> attributes = getAllAttributes(mofClass);
      for (Attribute attribute : attributes) {
         if (attribute.getName().equals(desiredAttributeName)) {
            return attribute.refNLSName();
         }
      }
      return null;
   }

   
   public static Attribute getAttributeByName(MofClass     mofClass,
                                              String desiredAttributeName) {
      Set<Attribute> attributes = getAllAttributes(mofClass);
      for (Attribute attribute : attributes) {
         if (attribute.getName().equals(desiredAttributeName)) {
            return attribute;
         }
      }
      return null;
   }
   
   public static Attribute getAttributeByName(MDFObject mdfObject,
                                              String    desiredAttributeName) {
      if (mdfObject != null) {
         return getAttributeByName((MofClass) mdfObject.refMetaObject(), desiredAttributeName);
      }
      return null;
   }

   public static String getNLSNameOfType(final Class<? extends RefClass> type ,final RefObject refObject){
      MDFOutermostPackage outermost = ((MDFObject)refObject).mdfGetOutermostPackage();
      return getNLSNameOfType(type, outermost);
   }
   
   public static String getNLSNameOfType(final Class<? extends RefClass> type ,final MDFOutermostPackage outermostPackage){
      MDFBaseObject proxyClass = outermostPackage.getMetaObject(type);
      return proxyClass.refNLSName();
   }
   
   /**
    * Collects all concrete types, which are subtypes (in- or direct) of one or more of the specified
    * types.                                                                                                   
    * 
    * @param interfacesClasses
    *           The interface {@link Class}es for which their subClasses to be determined.    
    * @return Set of Classes of all concrete types, which are subtypes of one of the {@code interfacesClasses}.
    */
   public static Collection<Class<? extends RefObject>> getConcreteSubTypes
                                                        (final Collection<Class<? extends RefObject>> interfacesClasses,
                                                         final MDFOutermostPackage                    outermostPackage) {
      Collection<Class<? extends RefObject>> set = new HashSet<Class<? extends RefObject>>();
      for (Class<? extends RefObject> sourceClass : interfacesClasses) {
         Class<? extends RefClass> classClassFromInterface;
         try {
            classClassFromInterface = outermostPackage.getModelBridge().getClassClassFromInterface(sourceClass);
         } catch (ClassNotFoundException e) {
            Log.logException("", e, new Object[0]);
            continue;
         }
         MDFBaseObject proxyClass = outermostPackage.getMetaObject(classClassFromInterface);
         MofClass mofClass = (MofClass) proxyClass.refMetaObject();
         List<?> allSubtypes = new ArrayList<>(getAllSubTypes(mofClass, false));
         for (Object object : allSubtypes) {
            if (object instanceof MofClass) {
               if (!((MofClass) object).isAbstract()) {
                  Class<?> classFromLocalName = outermostPackage.getBridge().getClassFromLocalName(((MofClass) object).getName(), getNsURI((MofClass) object));
                  if (classFromLocalName != null && RefObject.class.isAssignableFrom(classFromLocalName)) {
                     Class<? extends RefObject> asSubclass = classFromLocalName.asSubclass(RefObject.class);
                     set.add(asSubclass);
                  }
               }
            }
         }
      }
      return set;
   }
   
   /**
    * Returns the specified class and all its subtypes (in- or direct).  
    */
   public static Collection getAllSubTypes(final MofClass theClass,
                                           final boolean  onlyName) {
      if (theClass == null) {
         return Collections.emptySet();
      }
      
      Set<?> allSubTypes = new HashSet<>();
      
      findAllSubTypes(theClass, allSubTypes, onlyName);
      
      return allSubTypes;
   }
   
   /**
    * Recursive steps, collecting a type and all its subtypes.
    */
   private static void findAllSubTypes(final MofClass theClass,
                                       final Set<?>   theSubtypes,
                                       final boolean  onlyName) {
      
      addWithoutDuplicate(theSubtypes, onlyName, theClass);
      
      for (Iterator iter=theClass.getSubtypes().iterator(); iter.hasNext(); ) {
         final MofClass subClass = (MofClass) iter.next();
         findAllSubTypes(subClass, theSubtypes, onlyName);
      }
   }
   
   private static void addWithoutDuplicate(Collection allSubTypes, boolean onlyName, MofClass subClass) {
      if(onlyName){
         if(!allSubTypes.contains(subClass.getName())){
            allSubTypes.add(subClass.getName());
         }
      }
      else{
         if(!allSubTypes.contains(subClass)){
            allSubTypes.add(subClass);
         }
      }
   }
   
   public static void copyAllPossibleAttributes(final MDFObject theTargetObject, final MDFObject theSourceObject) {
      copyAllPossibleAttributes(theTargetObject, theSourceObject, false);
   }

   public static void copyAllPossibleAttributes(final MDFObject theTargetObject,
                                                final MDFObject theSourceObject,
                                                final boolean   overrideAllAttributes) {
      final IModelBridge<?, ?, ?, ?> bridge = theTargetObject.mdfGetOutermostPackage().getBridge();
      Set<Attribute> allAttributes = getAllAttributes(theTargetObject);
      for (Attribute attribute : allAttributes) {
         final String attributeName = attribute.getName();

         if (bridge.isVolatileAttribute(attributeName)) {
            continue;
         }
         if("UUID".equals(attributeName) || "XMIID".equals(attributeName)){
            continue;
         }
         Object attributeValue = getAttributeValueFromMDFObject(theSourceObject, attributeName);
         if(attributeValue == null && !overrideAllAttributes){
            continue;
         }
         //Wenn schon ein Value vorhanden und  overrideAllAttributes == false,
         //setze den Value genau dann, wenn Attributes kontrovers sind 
         // - Source hat Wert != DefaultWert, Target hat Wert == DefaultWert
         // - Target hat Wert == 0, Source hat Wert != 0
         // - Target hat Value ='',Source hat Value != ''
         Object attributeValueTargetObject = getAttributeValueFromMDFObject(theTargetObject, attributeName); 
         if (attributeValueTargetObject == null || overrideAllAttributes) {
        	 setValueIfTypeIsSame(theTargetObject, theSourceObject, attributeName, attributeValue);
         }
         else{//Ziel-Objekt und Quell-Objekt haben bereits einen Wert gesetzt und es gibt keinen expliziten Overwrite-Flag
        	String initialValue = null;
			if (theTargetObject.mdfGetOutermostPackage().supportsFeatureInfo()) {
				final Object mdfGetInitialValue = theTargetObject.mdfGetInitialValue(attributeName);
				if (mdfGetInitialValue != null) {
					initialValue = mdfGetInitialValue.toString();
				}
			}
        	else{
        		initialValue = attribute.getInitialValue();
	            //Initialwert in die Double.toString-Form bringen, damit der Vergleich mit dem Zielwert passt
	            if (initialValue != null && attributeValueTargetObject instanceof Double) {
	               initialValue = Double.valueOf(initialValue).toString();
	            }
        	}
            
          //explizite Attribute sind kontrovers => setze sie (Source hat Wert != DefaultWert, Target hat Wert == DefaultWert)
            if (initialValue != null && initialValue.equals(attributeValueTargetObject.toString())&& !initialValue.equals(attributeValue.toString())) {
               setValueIfTypeIsSame(theTargetObject, theSourceObject, attributeName, attributeValue);
            }
            //explizite Attribute sind kontrovers => setze sie (Target hat Value '', Source hat Value != '')
            else if (attributeValueTargetObject instanceof String  && attributeValueTargetObject.equals("") &&
                    attributeValue instanceof String             &&!attributeValue.equals("")){
               theTargetObject.mdfSetValue(attributeName, attributeValue);
            }
            //explizite Attribute sind kontrovers => setze sie (Target hat Wert == 0, Source hat Wert != 0)
            else if (attributeValueTargetObject instanceof Number && attributeValue instanceof Number && 
                     ((Number) attributeValueTargetObject).doubleValue() == 0    &&
                      ((Number) attributeValue).doubleValue() != 0){
               setValueIfTypeIsSame(theTargetObject, theSourceObject, attributeName, attributeValue);
            }
         }
      }
   }

   private static void setValueIfTypeIsSame(final MDFObject theTargetObject,
                                            final MDFObject theSourceObject,
                                            final String    attributeName,
                                            final Object    attributeValue) {
      try {
         Class<?> featureElementTypeSource = theSourceObject.mdfGetFeatureType(attributeName);
         Class<?> featureElementTypeTarget = theTargetObject.mdfGetFeatureType(attributeName);
         if (featureElementTypeSource.equals(featureElementTypeTarget)) {
            theTargetObject.mdfSetValue(attributeName, attributeValue);
         }
      } catch (IllegalArgumentException  e) {
         //the value is not set
      }
   }
   
   private static AssociationEnd getOppositeAssocioationEnd(final GMetaModelUtilities       theMetaModelUtility,
                                                    final MofClass                  theMofClass,
                                                    final String                    theRoleName,
                                                    final IModelBridge<?, ?, ?, ?> bridge) {
      final Reference ref = theMetaModelUtility.getReferenceForRoleNameAndClassifier(getNsURI(theMofClass), theMofClass.getName(), theRoleName, bridge);
      if (ref != null) {
         AssociationEnd associationEnd =  ref.getReferencedEnd();
         return getOppositeAssociationEnd(associationEnd);
      }
      return null;
   }
   
   public static IStatus copyAllPossibleRelations(final MDFObject theTargetObject,
                                                  final MDFObject theSourceObject,
                                                  final boolean   copyAllRelation,
                                                  final boolean   overwriteNotMultiRelation,
                                                  final boolean   deleteSourceUpperBounds) {
      return copyAllPossibleRelations(theTargetObject, theSourceObject, copyAllRelation, overwriteNotMultiRelation, deleteSourceUpperBounds, null); 
   }
   
   public static IStatus copyAllPossibleRelations(final MDFObject                               theTargetObject,
                                                  final MDFObject                               theSourceObject,
                                                  final boolean                                 copyAllRelation,
                                                  final boolean                                 overwriteNotMultiRelation,
                                                  final boolean                                 deleteSourceUpperBounds,
                                                  final Map<MDFFeatureInfo, MDFFeatureInfo>     featureInfosMapping) {  
      if (!((IInternalMDFOutermostPackage) theSourceObject.mdfGetOutermostPackage()).
                                                            supportsReferenceIterator()) {
         return copyAllPossibleRelationsSlow(theTargetObject,
                                             theSourceObject,
                                             copyAllRelation,
                                             overwriteNotMultiRelation);
      }
      
      final Collection<IResultStatus<?>> notCheckedOutElements = new ArrayList<IResultStatus<?>>();
      
      final MultiValueMap<MDFRelationInfo, MDFObject> map =
                                                      new MultiValueMap<MDFRelationInfo, MDFObject>();
      
      for (Iterator<MDFReference> referenceIterator =
                                     theSourceObject.mdfCreateReferenceIterator(
                                                        EnumSet.of(MDFReferenceIteratorKind.
                                                                                ALL_ASSOCIATIONS,
                                                                   MDFReferenceIteratorKind.
                                                                                COMPOSITE_CHILDREN),
                                                                                false);
                                                                                referenceIterator.hasNext(); ) {
         
         MDFReference mdfReference = referenceIterator.next();
         MDFRelationInfo relationInfo = mdfReference.getRelationInfo();
         if (!(copyAllRelation || relationInfo.isToSourceMultiple())) {
            continue;
         }
         
         for (Iterator<MDFObject> targetIterator = mdfReference.iterator();
                                                        targetIterator.hasNext(); ) {
            MDFObject oldRelationTarget = targetIterator.next();
            map.put(relationInfo, oldRelationTarget);
         }
      }
      
      Set<Map.Entry<MDFRelationInfo, List<MDFObject>>> entrySet = map.entrySet();
      for (Map.Entry<MDFRelationInfo, List<MDFObject>> entry : entrySet) {
         MDFRelationInfo relationInfo = entry.getKey();
         List<MDFObject> targets = entry.getValue();
         boolean checkForTargetType = false;
         MDFRelationInfo targetRelationInfo = relationInfo;
         if (featureInfosMapping != null) {
            MDFFeatureInfo mdfFeatureInfo = featureInfosMapping.get(relationInfo);
            if(mdfFeatureInfo instanceof MDFRelationInfo){
               targetRelationInfo = (MDFRelationInfo) mdfFeatureInfo;
               checkForTargetType = true;
            }
         }
         final Object targetRelation;
         final Object sourceRelation;
         try {
            targetRelation = theTargetObject.
                             mdfGetValue(targetRelationInfo.getName());
            sourceRelation = theSourceObject.
                             mdfGetValue(relationInfo.getName());
         } catch (IllegalArgumentException  e) {
            continue;
         }
         for (final MDFObject target : targets) {
            try {
               if (relationInfo.isToTargetMultiple()) {
                  if(targetRelation != null){
                     if(!checkForTargetType || targetRelationInfo.getFeatureType().isAssignableFrom(target.mdfGetInterfaceClass())){
                        if(!((List<?>) targetRelation).contains(target)){
                           if(deleteSourceUpperBounds && relationInfo.isToSourceHasUpperBound()){
                              ((List<?>) sourceRelation).remove(target);
                           }
                           ((List<MDFObject>) targetRelation).add(target);
                        }
                     }
                  }
               } else {
                  if (overwriteNotMultiRelation ||
                      (targetRelation == null)) {
                     theTargetObject.mdfSetValue(targetRelationInfo.getName(), target);
                  }
               }
            } catch (final GIllegalModelAccessException imae) {
               final MDFObject protectedObject =
                                  theTargetObject.mdfGetOutermostPackage().getElementByUUID(
                                             imae.getProtectedObjectInfo().getUUID());
               notCheckedOutElements.add(new ResultStatus(IStatus.WARNING,
                     "vi.mdf.nodsl.modeling.legacy.util", protectedObject));
            }
         }
      }
      
      if (!notCheckedOutElements.isEmpty()){
         return new MultiStatus("vi.mdf.nodsl.modeling.legacy.util",
               IStatus.WARNING,
               notCheckedOutElements.toArray(new IStatus[0]),
                                   Messages.getString("MDFObjectUtil.mergeRelations.lockedAndIgnoredElements.message"),
                                   null);
      }
      return Status.OK_STATUS;
   }

   /**
    * Slow version, doesn't use reference iterators.
    */
   @Deprecated
   private static IStatus copyAllPossibleRelationsSlow(final MDFObject theTargetObject,
                                                       final MDFObject theSourceObject,
                                                       final boolean   copyAllRelation,
                                                       final boolean   overwriteNotMultiRelation) {
      final Collection<IResultStatus> notCheckedOutElements = new ArrayList<IResultStatus>();
      
      final String classifer = getClassifiersName(theTargetObject);
      final String nsUri = getNsURI(theTargetObject);
      final GMetaModelUtilities metaModelUtility = GMetaModelUtilities.getGM2MMetaModelUtilities();
      final IModelBridge<?, ?, ?, ?> bridge = theTargetObject.mdfGetOutermostPackage().getBridge();
      final Set<String> relations = metaModelUtility.getRoleNamesForClassifierName(nsUri,
                                                                                   classifer,
                                                                                   bridge);
      final MofClass mofClass = getTypeClass(theSourceObject);
      final String roleNameFromOwner = theSourceObject.mdfGetImmediateCompositeAttribute();
      final MDFObject parent = theSourceObject.refImmediateComposite();
      String roleNameToOwner = "";
      if(parent != null){
         final MofClass parentClass = getTypeClass(parent);
         final AssociationEnd oppositOwnerAssociatinEnd = getOppositeAssocioationEnd(metaModelUtility, parentClass, roleNameFromOwner,bridge);
         roleNameToOwner = oppositOwnerAssociatinEnd.getName();
      }
      for (String roleName : relations) {
         //Nur Assoziationen kopieren, die nicht vom eigenen Container verwaltet werden
         if (roleNameToOwner.equals(roleName)) {
            continue;
         }
         AssociationEnd oppositAssociatinEnd = getOppositeAssocioationEnd(metaModelUtility, mofClass, roleName,bridge);
         //Wenn nur eine Assoziations stecke von dieser Seite zu erreichen ist, diese nur Kopieren, wenn copyAllRelation == true
         if (oppositAssociatinEnd == null) {                                              
            continue;
         }
         if (!(copyAllRelation || oppositAssociatinEnd.getMultiplicity().getUpper()!=1)) {
            continue;
         }
         final Object relationsValue = getAttributeValueFromMDFObject(theSourceObject, roleName);
         try {
            if (relationsValue instanceof Collection) {
                  final Collection targetRelations = (Collection) getAttributeValueFromMDFObject(theTargetObject, roleName);
                  Iterator<?> relationValueIterator = new ArrayList((Collection)relationsValue).iterator();  
		           while(relationValueIterator.hasNext()) {
                     final MDFObject element = (MDFObject) relationValueIterator.next();
                     if(!targetRelations.contains(element)) {
                         targetRelations.add(element);
                     }
                  }
              }
            else if (overwriteNotMultiRelation || (getAttributeValueFromMDFObject(theTargetObject, roleName) == null && relationsValue != null)) { 
               theTargetObject.mdfSetValue(roleName, relationsValue);
            }
         } catch (final GIllegalModelAccessException imae){
            final MDFObject protectedObject = theTargetObject.mdfGetOutermostPackage().getElementByUUID(imae.getProtectedObjectInfo().getUUID());
            notCheckedOutElements.add(new ResultStatus(IStatus.WARNING
                                                      ,"vi.mdf.nodsl.modeling.legacy.util"
                                                      ,protectedObject));
         }
      }
      if(!notCheckedOutElements.isEmpty()){
         return new MultiStatus("vi.mdf.nodsl.modeling.legacy.util",
                                IStatus.WARNING,
                                 notCheckedOutElements.toArray(new IStatus[0]),
                                 Messages.getString("MDFObjectUtil.mergeRelations.lockedAndIgnoredElements.message"),
                                 null);
      }
      return Status.OK_STATUS;
   }

   /**
    * Copies all external relations from theSource to theTarget.
    * Uses {@code copyExternalRelations} with theSource as scope.
    */
   @SuppressWarnings("javadoc")
   public static IStatus copyAllExternalRelations(final MDFObject theTargetObject,
                                                  final MDFObject theSourceObject,
                                                  final boolean copyAllRelation,
                                                  final boolean overwriteNotMultiRelation) {
      return copyExternalRelations(theTargetObject, theSourceObject, theSourceObject, null, copyAllRelation, overwriteNotMultiRelation,null);
   }

/**
    * Copies all external relations from theSource to theTarget. <br>
    * Uses {@code copyExternalRelations} with the given scope.
    */
   @SuppressWarnings("javadoc")
   public static IStatus copyAllExternalRelations(final MDFObject theTargetObject,
                                                  final MDFObject theSourceObject,
                                                  final MDFObject scope,
                                                  final boolean copyAllRelation,
                                                  final boolean overwriteNotMultiRelation) {
      return copyExternalRelations(theTargetObject, theSourceObject, scope, null, copyAllRelation, overwriteNotMultiRelation,null);
   }	
    
    /**
	 * Handles a conflict detected when a "to1" relation is set at both the source and the target object.
	 */
	public static interface IRelationConflictHandler
	{
		public IStatus handleConflictAtTo1Relation(final MDFObject sourceObject, final String relationName, final MDFObject sourceValue, final MDFObject target, final MDFObject targetValue, final MDFObject notCollideWithThisElement);
	}
	
    /**
     * Copies the relations of theSourceObject to theTargetObject, except the relation to the
     * source's composite owner and composite relations.
     * "to*" relations are added; a "to1" relation is set if overwriting is requested or the target
     * has no value yet, otherwise the handler is given the chance to resolve the conflict.
     * Relation ends that lie in the composite chain of collisionRelationEnd are not copied.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public static IStatus copyExternalRelations(final MDFObject theTargetObject, final MDFObject theSourceObject, final MDFObject collisionRelationEnd, final Set<MDFObject> relationEndsRestriction, final boolean copyAllRelations, final boolean overwriteOnVarious, final IRelationConflictHandler handler){
    	IInternalMDFOutermostPackage outerMostPackage = (IInternalMDFOutermostPackage) theTargetObject.mdfGetOutermostPackage();
    	IStatus executeSyncInDisabledContainer = (IStatus) outerMostPackage.runDisabledSyncContainers(new ICallable<IStatus, RuntimeException>() {
			@Override
			public IStatus call() {
				Collection<IResultStatus<RefObject>> notCheckedOutElements = new ArrayList<IResultStatus<RefObject>>();
				String classifer = getClassifiersName(theTargetObject);
		        String nsUri = getNsURI(theTargetObject);
		        GMetaModelUtilities metaModelUtility = GMetaModelUtilities.getGM2MMetaModelUtilities();
		        IModelBridge<?, ?, ?, ?> bridge = theTargetObject.mdfGetOutermostPackage().getBridge();
		        Set<String> relations = metaModelUtility.getRoleNamesForClassifierName(nsUri, classifer, bridge);
		        MofClass mofClass = getTypeClass(theSourceObject);
		        
		        // Find composite parent relation role of the copy source object's composite parent if existing
		        String roleNameFromOwner = theSourceObject.mdfGetImmediateCompositeAttribute();
		        MDFObject parent = theSourceObject.refImmediateComposite();
		        String roleNameToOwner = "";
		        if(parent != null) {
		        	MofClass parentClass = getTypeClass(parent);
		        	AssociationEnd oppositOwnerAssociatinEnd = getOppositeAssocioationEnd(metaModelUtility, parentClass, roleNameFromOwner, bridge);
		        	roleNameToOwner = oppositOwnerAssociatinEnd.getName();
		        }
		        
		        for (String roleName : relations){
		        	if(!roleNameToOwner.equals(roleName)) {
		        		AssociationEnd oppositAssociatinEnd = getOppositeAssocioationEnd(metaModelUtility, mofClass, roleName, bridge);
			        	if(oppositAssociatinEnd != null){
				        	boolean isCompositeRelation = isCompositeRelation(theTargetObject, roleName);
				        	if( !isCompositeRelation && (copyAllRelations || oppositAssociatinEnd.getMultiplicity().getUpper() != 1)){
				        		Object relationsValue = getAttributeValueFromMDFObject(theSourceObject, roleName);
				        		try {
					        		if (relationsValue instanceof Collection){
					        			Collection targetCollection =
					        				((Collection) getAttributeValueFromMDFObject(theTargetObject, roleName));
					        			for (Object element : ((Collection) relationsValue).toArray()){
		        							boolean performRelationChange = true;
		        							if(relationEndsRestriction != null) {
		        								performRelationChange = relationEndsRestriction.contains(element);
		        							}
		        							
					            			if(performRelationChange && !targetCollection.contains(element)){
					                			// If the relation end is within the composite chain of
					                			// collisionRelationEnd, the endpoint should not be copied.
					            				if(!isObjectInCompositeChain((MDFObject)element, collisionRelationEnd)){
					            					targetCollection.add(element);
					            				}
					            			}
					        			}
					        		} else {
					        			// it is a one to one relation
					        			Object targetObjectValue =
					        				getAttributeValueFromMDFObject(theTargetObject, roleName);
					            		if(overwriteOnVarious
					            			|| (targetObjectValue==null && relationsValue != null)){
					            			boolean performRelationChange = true;
					            			if(relationEndsRestriction != null) {
				        						performRelationChange = relationEndsRestriction.contains(relationsValue);
				        					}
					            			
					            			if(performRelationChange){
					            				if(!isObjectInCompositeChain((MDFObject)relationsValue, collisionRelationEnd)){
													theTargetObject.mdfSetValue(roleName, relationsValue);
					            				}
					        				}
					            		} else {
					            			if(handler != null){
												if( !(ObjectUtils.equalsSafely(relationsValue, targetObjectValue))){
					            					IStatus status = handler.handleConflictAtTo1Relation(theSourceObject, roleName, (MDFObject) relationsValue, theTargetObject, (MDFObject)targetObjectValue, collisionRelationEnd);
					            					if(!status.isOK()){
					            						return status;
					            					}
					            				}
					            			}
					            		}
					        		}
								} catch (GIllegalModelAccessException imae) {
									MDFOutermostPackage outermostPackage = theTargetObject.mdfGetOutermostPackage();
									MDFObject protectedObject = outermostPackage.getElementByUUID(imae.getProtectedObjectInfo().getUUID());
									notCheckedOutElements.add(new ResultStatus<RefObject>(2, "vi.mdf.nodsl.modeling.legacy.util", protectedObject));
								}
				        	}
			        	}
		        	}
		        }
				if(!notCheckedOutElements.isEmpty()){
					return new MultiStatus("vi.mdf.nodsl.modeling.legacy.util", 2, notCheckedOutElements.toArray(new IStatus[0]), Messages.getString("MDFObjectUtil.mergeRelations.lockedAndIgnoredElements.message"), null);
				}
				return Status.OK_STATUS;
			}
		});
    	return executeSyncInDisabledContainer;
    }

    /**
	 * Checks whether compositeObject is startObject or one of its composite ancestors below the model root.
	 */
	private static boolean isObjectInCompositeChain(MDFObject startObject, MDFObject compositeObject) {
		if(compositeObject.equals(startObject)) {
			return true;
		}
		MDFObject compositeParent = startObject.refImmediateComposite();
		if(compositeParent.mdfIsModelRoot()) {
			return false;
		}
		return isObjectInCompositeChain(compositeParent, compositeObject);
	}

	/**
	 * Copies the relations using default settings for the remaining options.
	 */
    public static IStatus copyAllPossibleRelations(MDFObject theTargetObject, MDFObject theSourceObject, boolean copyAllRelations){
    	return copyAllPossibleRelations(theTargetObject, theSourceObject, copyAllRelations, true, false);
    }
    
    /**
	 * Copies the relations using default settings for the remaining options.
	 */
    public static IStatus copyAllPossibleRelations(MDFObject theTargetObject, MDFObject theSourceObject, boolean copyAllRelations, Map<MDFFeatureInfo, MDFFeatureInfo> featureInfosMapping){
    	return copyAllPossibleRelations(theTargetObject, theSourceObject, copyAllRelations, true, false, featureInfosMapping);
    }
    
    /**
     * Clears all relations of the given element whose opposite end allows more than one element.
     * @param theObj Object of which the relations will be cleared.
     */
    @SuppressWarnings("unchecked")
	public static void clearAllRelations(MDFObject theObj){
    	String classifer = getClassifiersName(theObj);
        String nsUri = getNsURI(theObj);
        GMetaModelUtilities metaModelUtility = GMetaModelUtilities.getGM2MMetaModelUtilities();
        IModelBridge<?, ?, ?, ?> bridge = theObj.mdfGetOutermostPackage().getBridge();
        Set<String> relations = metaModelUtility.getRoleNamesForClassifierName(nsUri, classifer, bridge);
        MofClass mofClass = getTypeClass(theObj);
        for (String roleName : relations){
        	AssociationEnd oppositAssociatinEnd = getOppositeAssocioationEnd(metaModelUtility, mofClass, roleName, bridge);
        	if(oppositAssociatinEnd != null && oppositAssociatinEnd.getMultiplicity().getUpper() != 1){
        		Object relationsValue = getAttributeValueFromMDFObject(theObj, roleName);
        		if(relationsValue != null){
					if (relationsValue instanceof Collection){
        				Collection aa = (Collection) getAttributeValueFromMDFObject(theObj, roleName);
        				aa.clear();
        			} else {
						theObj.mdfSetValue(roleName, null);
        			}
        		}
        	}
        }
    }

    /**
     * The method copies some of the MDFObject's possible metainformation to the
     * given replacement element
     *
     * @param theTargetObject the replacement element receiving the metainformation
     * @param theSourceObject the element whose metainformation is copied
     */
    public static void copyAllPossibleMetainfos(MDFObject theTargetObject, MDFObject theSourceObject){
    	if(theTargetObject instanceof GMDObject && theSourceObject instanceof GMDObject){
    		GMDObject sourceMD =(GMDObject)theSourceObject;
    		GMDObject replaceMD = (GMDObject)theTargetObject;
    		replaceMD.setLockStatus(sourceMD.isLocked());
    		replaceMD.setSharedLockStatus(sourceMD.isSharedLocked());
    		replaceMD.setCheckoutStatus(sourceMD.isCheckedout());
    		replaceMD.setDBCheckoutStatus(sourceMD.isCheckedoutInDatabase());
    		replaceMD.setNewestRevisionStatus(sourceMD.isNewestRevision());
    		replaceMD.setRecreatedLocallyStatus(sourceMD.isRecreatedLocally());
    	}
    }

    /**
     * Puts the element <code>theReplacedElement</code> into the parent of
     * <code>theSourceElement</code>.
     *
     * @param theSourceElement  The element whose position in the Parent <code>theReplacedElement</code> should be taken over.
     * @param theReplacedElement The replaced element which    should be into the Parent.
     */
    public static void setSameParentOfElement(MDFObject theSourceElement,MDFObject theReplacedElement){
    	setSameParentOfElement(theSourceElement, theReplacedElement, true);
    }
    
    /**
     * Puts the element <code>theReplacedElement</code> into the parent of
     * <code>theSourceElement</code>.
     *
     * @param theSourceElement  The element whose position in the Parent <code>theReplacedElement</code> should be taken over.
     * @param theReplacedElement The replaced element which    should be into the Parent.
     * @param removeSourceFromParent If <code>false</code>, leave theSourceElement within the parent. Default is
     *                               <code>true</code>.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public static void setSameParentOfElement(MDFObject theSourceElement,MDFObject theReplacedElement, boolean removeSourceFromParent){
    	MDFObject parentElement = theSourceElement.refImmediateComposite();

    	// we care just if there is an parent !!!
    	if(parentElement!=null){
        	String containedRoleName = theSourceElement.mdfGetImmediateCompositeAttribute();
        	Class<?> typeOfContainedRelation = parentElement.mdfGetFeatureType(containedRoleName);

        	if(Collection.class.isAssignableFrom(typeOfContainedRelation)){
        		Class<?> typeOfElements = parentElement.mdfGetFeatureElementType(containedRoleName);
        		if(!typeOfElements.isAssignableFrom(theReplacedElement.getClass())){
	        		Reference childReference = getParentChildReference(theReplacedElement, parentElement);
    				if(childReference != null){
    					String alternativeName = childReference.getName();
    					Object value = parentElement.mdfGetValue(alternativeName);
    					if (value instanceof List){
    				        ((List) value).add(theReplacedElement);
    				    }

		        				if(removeSourceFromParent) {
		    	        			List containedElements = (List)parentElement.mdfGetValue(containedRoleName);
		    	        			int index = containedElements.indexOf(theSourceElement);
		    	        			logMissingArtifactInListIfNecessary(index, parentElement, theSourceElement, containedRoleName);
		    	        			containedElements.remove(index);
		    	        		}
	              }
	        	} else if(List.class.isAssignableFrom(typeOfContainedRelation)){
	        		// The new object should be placed at the exact location of the old one.
	        		List containedElements = (List)parentElement.mdfGetValue(containedRoleName);
	        		int index = containedElements.indexOf(theSourceElement);
	        		if(removeSourceFromParent) {
	        			logMissingArtifactInListIfNecessary(index, parentElement, theSourceElement, containedRoleName);
	        			containedElements.remove(index);
	        		}
					containedElements.add(index, theReplacedElement);
	        	} else {
        			List conteinedElements = (List)parentElement.mdfGetValue(containedRoleName);
        			if(removeSourceFromParent) {
        				conteinedElements.remove(theSourceElement);
        			}
        			conteinedElements.add(theReplacedElement);
	    		}
        	} else {
        		if(typeOfContainedRelation.isAssignableFrom(theReplacedElement.getClass())){
        			parentElement.mdfSetValue(containedRoleName, theReplacedElement);
        		}
        	}
        }
    }
    
    public static void addToParent(MDFFeatured child, MDFFeatured parent, String compositionRoleName) {
    	Class<?> typeOfContainedRelation = parent.mdfGetFeatureType(compositionRoleName);

    	if(Collection.class.isAssignableFrom(typeOfContainedRelation)){
    		List<MDFFeatured> containedElements = (List<MDFFeatured>)parent.mdfGetValue(compositionRoleName);
    		containedElements.add(child);
    	} else {
    		parent.mdfSetValue(compositionRoleName, child);
    	}
    }
    
    
    /**
     * Removes an element from its containing parent. If the parent does not have a containing collection for the child,
     * the parent's containing feature will be unset. Finally, if there is no parent at all, nothing is changed.
     * 
     * @param element element to remove from its parent
     */
    public static void removeFromParent(MDFObject element) {
    	MDFObject oldParent = element.refImmediateComposite();
    	if (oldParent != null) {
    		String containedRoleName = element.mdfGetImmediateCompositeAttribute();
    		Class<?> typeOfContainedRelation = oldParent.mdfGetFeatureType(containedRoleName);
    		if (Collection.class.isAssignableFrom(typeOfContainedRelation)) {
    			List<?> containedElements = (List<?>) oldParent.mdfGetValue(containedRoleName);
    			containedElements.remove(element);
    		} else {
    			oldParent.mdfSetValue(containedRoleName, null);
    		}
    	}
	}

    
    /**
     * <p>Deletes an element together with the objects gathered by the deletion service.
     * Returns the gathered objects.</p>
     * 
     * @param theElementToDelete the element to delete
     * @return list of deleted elements
     */
    public static Collection<MDFObject> deleteElement(MDFObject theElementToDelete) {
    	BundleContext bundleContext = FrameworkUtil.getBundle(DeletePropagationHelper.class).getBundleContext();
    	ServiceReference<IMDFDeletion> serviceReference = bundleContext.getServiceReference(IMDFDeletion.class);
    	DeletePropagationHelper deletePropagationService = (DeletePropagationHelper) bundleContext.getService(serviceReference);

    	Collection<MDFObject> listOfObjectsToDelete = deletePropagationService.gatherObjectsToDelete(theElementToDelete,
    			new NullProgressMonitor());

    	// Delete all objects
    	try {
			for (Object object : listOfObjectsToDelete) {
				RefObject element = (RefObject)object;
				if (!element.refIsRemoved()) {
					element.refDelete();
				}
			}
		} catch (GIllegalModelAccessException e) {
			Log.logException("An error occured during deletion.", e);
		}

    	return listOfObjectsToDelete;
    }

    /**
     * Replaces the classifier of the given element, using default settings for the remaining options.
     */
    public static <T_Classification> MDFObject replaceClassifier(MDFObject sourceElement, T_Classification classifier,
            IMDFObjectCreatorReplaceClassifier<T_Classification> objectCreator, boolean reattachToParent,
            Map<MDFObject, Pair<String, MDFObject>> replacementToNewParent, boolean handleReUses) {
        return replaceClassifier(sourceElement, classifier, objectCreator, reattachToParent, replacementToNewParent,
                handleReUses, false, null);
    }

  /**
   * Allows to obtain a new {@link MDFObject} with a provided classifier, used by the generic {@code replaceClassifier}.
   * 
   * @param <T_Classification>
   *          the type of the classification which is used to determine the {@link MDFObject}s
   */
  public interface IMDFObjectCreatorReplaceClassifier<T_Classification>
  {

    /**
     * Creates an {@link MDFObject} using the passed {@code classifier} and provided {@code outermostPackage}
     * 
     * @param classifier
     *          the classifier of the created {@link MDFObject}
     * @param outermostPackage
     *          the outermostPackage of the resulting {@code MDFObject}
     * @return a newly created not yet added {@link MDFObject}
     * @throws GModelBridgeException
     *           if class could not be found or instnatiated
     */
    MDFObject create(MDFOutermostPackage outermostPackage, T_Classification classifier) throws GModelBridgeException;
  }

  /**
   * A creator which uses interface classes.
   */
  public static final IMDFObjectCreatorReplaceClassifier<Class<? extends MDFObject>> INTERFACE_CLASS_MDF_OBJECT_CREATOR = new InterfaceClassMDFObjectCreator();

  /**
   * A creator which uses classifier strings.
   */
  public static final IMDFObjectCreatorReplaceClassifier<String> CLASSIFIER_STRING_MDF_OBJECT_CREATOR = new ClassifierStringMDFObjectCreator();

  /**
   * Holds the identifiers and the {@link MDFObjectWrapper} of an artifact that is being replaced, so that they can be
   * restored on its replacement afterwards.
   */
  private static class ReplacedArtifact
  {

    private String __oldXmiId;

    private String __oldUuid;

    private MDFObjectWrapper __wrapper;

    public ReplacedArtifact(MDFObject artifactToReplace)
    {
      // cache current ids
      __oldXmiId = artifactToReplace.mdfGenXmiId();
      __oldUuid = artifactToReplace.getUUID();
      __wrapper = artifactToReplace.wrap();
    }

  }

  // <editor-fold desc="replaceClassifier">
  /**
   * Generic {@code replaceClassifier} Method allowing to load and create the target objects using a {@link IMDFObjectCreatorReplaceClassifier}.
   * The source elements are deleted after the replacement. If {@code preserveChildren} is set to {@code true}, they are detached
   * before, so that their children are preserved.
   * 
   * <p>
   * All attributes, meta infos and relations are copied.
   * </p>
   * <p>
   * <strong>If the new element has no parent, a new context UUID is generated for it and its children</strong>
   * </p>
   * 
   * @param sourceElement
   *          the element to be replaced
   * @param classifier
   *          the classification of the target object
   * @param objectCreator
   *          creates the target object from the {@code classifier}
   * @param reattachToParent
   *          if {@code true}, the target object is added to the parent of the source element, and the composition role is honored. The source
   *          element is removed from the parent.
   * @param replacementToNewParent
   *          allows passing a map with a target parent and the corresponding composition role which overrides the value set in
   *          {@code reattachToParent}
   * @param handleReUses
   *          if set to {@code true}, re-used elements of the source element will be considered and replaced, a similar value for
   *          {@code reattachToParent is not allowed}
   * @param preserveChildren
   *          if set to {@code true}, all MDFObject children will be relocated under the newly created ones, preserving their context ids and
   *          simply placing them under another parent
   * 
   * @param featureInfosMapping
   *          a mapping of known feature relations. If provided, the {@link MDFFeatureInfo} of singular relations will be
   *          taken from the {@code featureInfoMapping} instead of using source objects information.
   * 
   * @param <T_Classification>
   *          the generic type of the classification which unambiguously identifies the target {@link MDFObject} like a qualified name, an
   *          {@link Class} or
   *          something custom (think about implementing a {@link IMDFObjectCreatorReplaceClassifier} in this case
   * @return the replacement or {@code null} if replacing was no successful
   * 
   * @throws IllegalArgumentException
   *           if the source element has re-uses and {@code reattachToParent} is {@code false}
   * @see #replaceClassifier(MDFObject, String, boolean, Map, boolean, boolean)
   */
  public static <T_Classification> MDFObject replaceClassifier(final MDFObject sourceElement, final T_Classification classifier,
      final IMDFObjectCreatorReplaceClassifier<T_Classification> objectCreator,
      boolean reattachToParent, final Map<MDFObject, Pair<String, MDFObject>> replacementToNewParent,
      final boolean handleReUses, final boolean preserveChildren, Map<MDFFeatureInfo, MDFFeatureInfo> featureInfosMapping)
  {
    MDFObject result = null;
    if (sourceElement != null)
    {

      IInternalMDFOutermostPackage outermostPackage = (IInternalMDFOutermostPackage) sourceElement.mdfGetOutermostPackage();
      // Keep reference to check, if the source was checked before turning checkin off
      final boolean sourceWasCheckedIn;
     
        if ( ( outermostPackage ).isCheckAccess() )
        {
          // the feature was checked out, if we use checking for checkouts
          sourceWasCheckedIn = !sourceElement.mdfIsCheckedOut();
        }
        else
        {
          // no check necessary w/o checking
          sourceWasCheckedIn = false;
        }
     

      if ( ( outermostPackage ).isCheckAccess() && ( ( !sourceElement.mdfIsCheckedOut() ) || ( ( sourceElement.refImmediateComposite() != null )
          && ( !sourceElement.refImmediateComposite().mdfIsCheckedOut() ) ) ) )
      {
        // Elements are checked in, or the root above
        if ( ( (IIgnoreLockAndCheckoutStatesService) outermostPackage ).getIgnoreCheckInStatesAndLocksResult() == null )
        {
          throw new GIllegalModelAccessException( "Element is not allowed to change, because it is checked in.", sourceElement );
        }
      }

      final Set<MDFObject> reuses;
      if (handleReUses)
      {
        // The element itself and all of its re-use objects are replaced
        reuses = getReUsesOfObject((MDFObject) sourceElement, true, false, false, MDFObject.class);
      }
      else
      {
        reuses= Collections.singleton( ((MDFObject) sourceElement) );
      }
      if (reuses.size() > 1 && !reattachToParent)
      {
        throw new IllegalArgumentException(MessageFormat.format(
            "Object {0}:{1}/{2} has more than one reuse. In order to replace it with the classifier {3} reattach-to-parent has to be true.",
            sourceElement.mdfGetInterfaceClass(), sourceElement.getUUID(), sourceElement.getXMIID(), classifier));
      }
      try
      {
        try (MDFAutoCloseable disabledScope = outermostPackage.getMdfScopeHandler().execWithDisabledScope())
        {
          // Operations shall be opaque
          result = ((MDFObject) outermostPackage.runDisabledSyncContainers(new Callable<MDFObject>()
          {
            private MDFObject __result = null;

            @Override
            public MDFObject call() throws Exception
            {
              Map<MDFObject, ReplacedArtifact> sourceToReplacement = new HashMap<MDFObject, ReplacedArtifact>();
              Map<MDFObject, String> sourceToReplacementChildren = new HashMap<MDFObject, String>();

              // the wrappers of the replaced objects are still available from the mapping
              
              // The first is the substitute for all substitutes to come
              ComposedUUID temporaryComposedUUIDForReplacements = new ComposedUUID();
              temporaryComposedUUIDForReplacements.setRevision(sourceElement.mdfGetRevision());
              // We assume, first
              temporaryComposedUUIDForReplacements.setRoot( sourceElement.mdfIsMDFContainerRoot() );
              temporaryComposedUUIDForReplacements.setObjectUUID(UUIDFactory.createUUID());
              if (!sourceElement.mdfIsMDFContainerRoot())
              {
                temporaryComposedUUIDForReplacements.setContextUUID(UUIDFactory.createUUID());
              }
              if (outermostPackage.getDB().getDatabaseSupportKnowledge().hasBranchSupport())
              {
                temporaryComposedUUIDForReplacements.setBranchUUID(UUIDFactory.createUUID());
              }
              // Replace element and re-uses
              for (MDFObject reused : reuses)
              {
                MDFObject replacedElement = objectCreator.create(reused.mdfGetOutermostPackage(), classifier);
                // Create temporary, but proper XMI id
                replacedElement.mdfGenXmiId();
                if ( !replacedElement.mdfIsPossibleMDFContainerRoot() )
                {
                  // If it is not possible for an object to be a root, it cannot be root
                  temporaryComposedUUIDForReplacements.setRoot(false);
                }
                String temporaryVersionIDForReplacements;
                if (outermostPackage.hasReusableContainerSupport())
                {
                  temporaryVersionIDForReplacements = temporaryComposedUUIDForReplacements.toString();
                }
                else
                {
                  temporaryVersionIDForReplacements = UUIDFactory.createUUID();
                }
                if (replacedElement.getUUID() == null)
                {
                  replacedElement.mdfSetUUID(temporaryVersionIDForReplacements);
                }
                // Not in delete mode
                if (!reused.refIsRemoved())
                {
                  copyAllPossibleAttributes(replacedElement, reused);
                  copyAllPossibleMetainfos(replacedElement, reused);
                  // Everything can be relocated at this stage
                  MDFObjectUtil.copyAllPossibleRelations(replacedElement, reused, true, featureInfosMapping);

                  if (replacementToNewParent != null)
                  {
                    // Something out of the ordinary:
                    // A place for me shall be found somewhere else
                    Pair<String, MDFObject> newParent = replacementToNewParent.get(reused);
                    if (newParent != null)
                    {
                      addToParent(replacedElement, (MDFFeatured) newParent.getValue2(),
                          newParent.getValue1());
                    }
                  }
                  else if (reattachToParent)
                  {
                    // Copy parent information, if we want to be kept
                    MDFObjectUtil.setSameParentOfElement(reused, replacedElement);
                    // Ensure valid state, if the object did not have a proper parent
                    if (replacedElement.refImmediateComposite() == null
                        && replacedElement.mdfGetMDFContainer() instanceof MContainerType)
                    {
                      if (replacedElement.mdfIsPossibleMDFContainerRoot())
                      {
                        ((InternalMDFObject) replacedElement).morphToInstance(null);
                      }
                    }
                    else if (replacedElement.refImmediateComposite() == null)
                    {
                      // We did not have a lucky day, so we need to create a new context after all...
                      // we live with the root-state, if it exists
                      ComposedUUID uuid = temporaryComposedUUIDForReplacements.clone();
                      String newContextUUID = uuid.getContextUUID();
                      if (newContextUUID == null)
                      {
                        newContextUUID = UUIDFactory.createUUID();
                        uuid.setContextUUID(newContextUUID);
                      }
                      // Morph to a cloned instance
                      ((InternalMDFObject) replacedElement).mdfInternalSetUUID(uuid.toString());
                      // but all children have to get new UUIDs as well
                      // Collect in a set, first, as modifying the result object while nexting it
                      // is a bad idea...
                      Collection<MDFObject> children = new HashSet<MDFObject>();
                      getAllChildrenRecursive(replacedElement, children);
                      for (MDFObject mdfObject : children)
                      {
                        if ( mdfObject.mdfIsMDFContainerRoot() )
                        {
                          continue;
                        }
                        // All non-root children are given the new context
                        ComposedUUID parseComposedUUID = ComposedUUIDParser.parseComposedUUID(mdfObject.getUUID());
                        parseComposedUUID.setContextUUID(newContextUUID);
                        // Remember the old UUID to restore it afterwards
                        sourceToReplacementChildren.put(mdfObject, mdfObject.getUUID());
                        ((InternalMDFObject) mdfObject).mdfInternalSetUUID(parseComposedUUID.toString());
                      }
                    }

                  }
                  else
                  {
                    // would be nice to use the same root-state here
                    // but the lucky day is over and we need to use a new context
                    // make a clone and set the new context
                    ComposedUUID uuid = temporaryComposedUUIDForReplacements.clone();
                    uuid.setContextUUID(UUIDFactory.createUUID());
                    // Morph to a cloned instance
                    ((InternalMDFObject) replacedElement).mdfInternalSetUUID(uuid.toString());
                    ((InternalMDFObject) replacedElement).updateMDFContainerOfRelatedObjects(null);
                  }
                  sourceToReplacement.put(replacedElement, new ReplacedArtifact(reused));
                }
                if (reused == sourceElement)
                {
                  __result = replacedElement;
                }
              }
              // Remove the old objects
              ComposedUUID sourceElementUUID = ComposedUUIDParser.parseComposedUUID(sourceElement.getUUID());
              for (MDFObject reused : reuses)
              {
                if (preserveChildren)
                {
                  // Do not clear any MDFObjects
                  ((InternalMDFObject) reused).mdfDetach();
                }
                reused.mdfDeleteInContext();
              }
              // Ensure predecessors are no longer marked as the newest revision
              MDFObjectUtil.setPredecessorsToNotLatest(sourceElementUUID, outermostPackage);
              // Restore the identifiers of the replaced objects and transfer their missing artefact states
              for (Map.Entry<MDFObject, ReplacedArtifact> entry : sourceToReplacement.entrySet())
              {
                ReplacedArtifact replacedArtifact = entry.getValue();
                String oldUuid = replacedArtifact.__oldUuid;
                String oldXmiId = replacedArtifact.__oldXmiId;
                MDFObjectWrapper replacedWrapper = replacedArtifact.__wrapper;
                InternalMDFObject mdfObject = (InternalMDFObject) entry.getKey();
                if (oldXmiId != null)
                {
                  mdfObject.mdfInternalSetUUID(oldUuid);
                }
                mdfObject.mdfInternalSetXmiId(oldXmiId);
                if (outermostPackage.isExecWithIgnoreCheckInStatesAndLocks())
                {
                  IIgnoreCheckInStatesAndLocksResult ignoreCheckInStatesAndLocksResult = outermostPackage
                      .getIgnoreCheckInStatesAndLocksResult();
                  MDFObjectWrapper wrapper = mdfObject.wrap();
                  EnumSet<ModifiableState> missingArtifactStatesOfReplaced = ignoreCheckInStatesAndLocksResult.getMissingArtefactsStates()
                      .get(replacedWrapper);
                  if (missingArtifactStatesOfReplaced != null)
                  {
                    for (ModifiableState missingState : missingArtifactStatesOfReplaced)
                    {
                      ignoreCheckInStatesAndLocksResult.putMissingArtefactState(wrapper, missingState);
                    }
                  }
                  if (sourceWasCheckedIn)
                  {
                    ignoreCheckInStatesAndLocksResult.putMissingArtefactState(wrapper,ModifiableState.CHECKED_OUT);
                  }
                }
              }
              for (Map.Entry<MDFObject, String> entry : sourceToReplacementChildren.entrySet())
              {
                InternalMDFObject mdfObject = (InternalMDFObject) entry.getKey();
                mdfObject.mdfInternalSetUUID(entry.getValue());
              }
              return (__result);
            }
          }));
        }
        return result;
      }
      catch (RuntimeException e)
      {
        Log.logException("error while replacing classifier", e);
        throw e;
      }
      catch (Exception e)
      {
        Log.logException("error while replacing classifier", e);
        return null;
      }
    }
    return null;
  }
  // </editor-fold>

  /**
   * All predecessors of the passed elements shall loose their tag of being fully latest
   * 
   * @param predecessorUUID
   *          the UUID just replaced by another object
   */
  private static void setPredecessorsToNotLatest(ComposedUUID predecessorUUID, MDFOutermostPackage outermostPackage)
  {
    Set<MDFObject> allPredecessorReuses = getGetAllPredecessorReuses(outermostPackage, predecessorUUID);
    for (MDFObject mdfObject : allPredecessorReuses)
    {
      ( (GMDObject) mdfObject).setNewestRevisionStatus(false);
    }
  }


  /**
   * String-based shorthand method for {@link #replaceClassifier(MDFObject, String, boolean, Map, boolean, boolean)} which
   * handles re-used elements and does not preserve
   * the children of the source element.
   * 
   * @param sourceElement
   *          the element to be replaced
   * @param theQualifiedClassName
   *          the qualified class name of the target object
   * @param reattachToParent
   *          if {@code true}, the target object is added to the parent of the source element, and the composition role is honored.
   *          The source element is removed from the parent.
   * @param replacementToNewParent
   *          allows passing a map with a target parent and the corresponding composition role which overrides the value set in
   *          {@code reattachToParent}
   * @return the replacement or {@code null} if replacing was no successful
   * 
   * @throws IllegalArgumentException
   *           if the source element has re-uses and {@code reattachToParent} is {@code false}
   * @see #replaceClassifier(MDFObject, String, boolean, Map, boolean, boolean)
   */
  public static MDFObject replaceClassifier(final MDFObject sourceElement, final String theQualifiedClassName,
      boolean reattachToParent, final Map<MDFObject, Pair<String, MDFObject>> replacementToNewParent)
  {
    return replaceClassifier(sourceElement, theQualifiedClassName, reattachToParent, replacementToNewParent, true, false);
  }



  /**
   * String-based variant of {@link #replaceClassifier(MDFObject, Class, boolean, Map, boolean, boolean)}.
   * 
   * @param sourceElement
   *          the element to be replaced
   * @param theQualifiedClassName
   *          the qualified name of the target object
   * @param reattachToParent
   *          if {@code true}, the target object is added to the parent of the source element, and the composition role is honored.
   *          The source element is removed from the parent.
   * @param replacementToNewParent
   *          allows passing a map with a target parent and the corresponding composition role which overrides the value set in
   *          {@code reattachToParent}
   * @param handleReUses
   *          if set to {@code true}, re-used elements of the source element will be considered and replaced, a similar value for
   *          {@code reattachToParent is not allowed}
   * @param preserveChildren
   *          if set to {@code true}, all MDFObject children will be relocated under the newly created ones, preserving their context ids and
   *          simply placing them under another parent
   * @return the replacement or {@code null} if replacing was no successful
   * 
   * @throws IllegalArgumentException
   *           if the source element has re-uses and {@code reattachToParent} is {@code false}
   * @see #replaceClassifier(MDFObject, String, boolean, Map)
   */
  public static MDFObject replaceClassifier(final MDFObject sourceElement, final String theQualifiedClassName,
      boolean reattachToParent, final Map<MDFObject, Pair<String, MDFObject>> replacementToNewParent,
      final boolean handleReUses, final boolean preserveChildren)
  {
    return replaceClassifier(sourceElement, theQualifiedClassName, CLASSIFIER_STRING_MDF_OBJECT_CREATOR, reattachToParent, replacementToNewParent, handleReUses, preserveChildren,
        null);
  }



  /**
   * Class-based variant of {@link #replaceClassifier(MDFObject, String, boolean, Map, boolean, boolean)}.
   * 
   * @param sourceElement
   *          the element to be replaced
   * @param theClassifier
   *          the classifier of the target object
   * @param reattachToParent
   *          if {@code true}, the target object is added to the parent of the source element, and the composition role is honored.
   *          The source element is removed from the parent.
   * @param replacementToNewParent
   *          allows passing a map with a target parent and the corresponding composition role which overrides the value set in
   *          {@code reattachToParent}
   * @param handleReUses
   *          if set to {@code true}, re-used elements of the source element will be considered and replaced
   * @param preserveChildren
   *          if set to {@code true}, the children of the source element are preserved
   * @return the replacement or {@code null} if replacing was no successful
   * 
   * @throws IllegalArgumentException
   *           if the source element has re-uses and {@code reattachToParent} is {@code false}
   * @see #replaceClassifier(MDFObject, String, boolean, Map, boolean, boolean)
   */
  public static MDFObject replaceClassifier(final MDFObject sourceElement, final Class<? extends MDFObject> theClassifier,
      boolean reattachToParent, final Map<MDFObject, Pair<String, MDFObject>> replacementToNewParent,
      final boolean handleReUses, final boolean preserveChildren)
  {
    return replaceClassifier(sourceElement, theClassifier, INTERFACE_CLASS_MDF_OBJECT_CREATOR, reattachToParent, replacementToNewParent, handleReUses, preserveChildren, null);
  }



  public static MDFObject replaceClassifier(final MDFObject sourceElement, final Class<? extends MDFObject> theClassifier,
      boolean reattachToParent, final Map<MDFObject, Pair<String, MDFObject>> replacementToNewParent)
  {
    return replaceClassifier(sourceElement, theClassifier, INTERFACE_CLASS_MDF_OBJECT_CREATOR, reattachToParent, replacementToNewParent, true, false, null);
  }

  public static MDFObject replaceClassifier(final MDFObject sourceElement, final Class<? extends MDFObject> theClassifier,
      boolean reattachToParent, final Map<MDFObject, Pair<String, MDFObject>> replacementToNewParent,
      Map<MDFFeatureInfo, MDFFeatureInfo> featureInfosMapping)
  {
    return replaceClassifier(sourceElement, theClassifier, INTERFACE_CLASS_MDF_OBJECT_CREATOR, reattachToParent, replacementToNewParent, true, false, featureInfosMapping);
  }

  /**
   * this Method copies a given element. all attributes and
   * the relations of the element will be copied.
   * 
   * @param element
   *          the element which should be copied
   * @return the copy of the element or null if it was not possible to create a copy
   */
  public static MDFObject copyElement(MDFObject element)
  {
    MDFObject clone = null;
    // check if the element is valid
    if (element != null)
    {

      // get the qualified type of the element
      String classifier = element.mdfGetQualifiedType();
      // get the bridge
      IModelBridge<MDFObject, ?, ?, ?> bridge = element.mdfGetOutermostPackage().getBridge();
      try
      {
        // try to create a MDFObject from the type
        clone = bridge.createMDFObjectByName(classifier);
      }
      catch (GModelBridgeException e)
      {
        // could not create object of type
        Log.errorMessage("Could not create element of type {0}", classifier);
      }
      // check if clone is valid
      if (clone != null)
      {

        // set the new uuid
        clone.mdfSetUUID(UUIDFactory.createUUID());
        // generate the XMI id
        clone.mdfGenXmiId();
        // copy the attributes and the relations
        MDFObjectUtil.copyAllPossibleAttributes(clone, element);
        MDFObjectUtil.copyAllPossibleRelations(clone, element, false);
      }
    }
    return clone;
  }

  /**
   * Merges all attributes and relations of {@code deletedObject} into {@code survivingObject}, then deletes
   * {@code deletedObject} inside its {@link MDFContainer}.</br>
   * Possible multiplicity problems caused through a merge of the two objects are ignored and have to be
   * resolved manually.
   * 
   * @param survivingObject
   *          the MDFObject which should survive
   * @param deletedObject
   *          the MDFObject which should be deleted
   * @see {@link #mergeObjects(MDFObject, MDFObject, MultiStatus, boolean)}
   * @see {@link #copyAllPossibleAttributes(MDFObject, MDFObject)}
   * @see {@link MDFObject#mdfDeleteInContext()}
   * @return IStatus.OK
   *         <p>
   *         IStatus.CANCEL if not successfull
   */
  public static IStatus mergeObjects(MDFObject survivingObject, MDFObject deletedObject)
  {
    return mergeObjects(survivingObject,
        deletedObject,
        null);
  }

  /**
   * Merges all attributes and relations of {@code deletedObject} into {@code survivingObject}, then deletes
   * {@code deletedObject} inside its {@link MDFContainer}.</br>
   * Adds non-critical errors to a {@link MultiStatus} for later usage</br>
   * Possible multiplicity problems caused through a merge of the two objects are ignored and have to be
   * resolved manually.
   * 
   * @param survivingObject
   *          the MDFObject which should survive
   * @param deletedObject
   *          the MDFObject which should be deleted
   * @param status
   *          a MultiStatus object to which non-critical errors will be added
   * @see #mergeObjects(MDFObject, MDFObject, MultiStatus, boolean)
   * @see #copyAllPossibleAttributes(MDFObject, MDFObject)
   * @see MDFObject#mdfDeleteInContext
   * @return IStatus.OK
   *         <p>
   *         IStatus.CANCEL if not successful
   */
  public static MultiStatus mergeObjects(MDFObject survivingObject,
      MDFObject deletedObject,
      MultiStatus status)
  {
    return mergeObjects(survivingObject, deletedObject, status, true);
  }

  /**
   * Merges all attributes and relations of {@code deletedObject} into {@code survivingObject}, then deletes
   * {@code deletedObject} inside its {@link MDFContainer}.</br>
   * Adds non-critical errors to a {@link MultiStatus} for later usage</br>
   * Possible multiplicity problems caused through a merge of the two objects are ignored and have to be
   * resolved manually.
   * 
   * @param survivingObject
   *          the MDFObject which should survive
   * @param deletedObject
   *          the MDFObject which should be deleted
   * @param multiStatus
   *          a MultiStatus object to which non-critical errors will be added
   * @param checkQualifiedName
   *          whether both objects have to be of the same type
   * @see #mergeObjects(MDFObject, MDFObject, MultiStatus)
   * @see {@link #copyAllPossibleAttributes(MDFObject, MDFObject)}
   * @see {@link MDFObject#mdfDeleteInContext()}
   * @return IStatus.OK
   *         <p>
   *         IStatus.CANCEL if not successful
   */
  public static MultiStatus mergeObjects(MDFObject survivingObject, MDFObject deletedObject, MultiStatus multiStatus,
      boolean checkQualifiedName)
  {
    return mergeObjects(survivingObject, deletedObject, multiStatus, checkQualifiedName, false);
  }

  /**
   * Merges all attributes and relations of {@code deletedObject} into {@code survivingObject}, then deletes
   * {@code deletedObject} inside its {@link MDFContainer}.</br>
   * Adds non-critical errors to a {@link MultiStatus} for later usage</br>
   * Possible multiplicity problems caused through a merge of the two objects are ignored and have to be
   * resolved manually.
   * 
   * @param survivingObject
   *          the MDFObject which should survive
   * @param deletedObject
   *          the MDFObject which should be deleted
   * @param multiStatus
   *          a MultiStatus object to which non-critical errors will be added
   * @param checkQualifiedName
   *          whether both objects have to be of the same type
   * @param attributesOverrideOnConflict
   *          indicates, whether attributes of the {@code deletedObject} shall override the attributes of the
   *          {@code surivingObject}, if {@code false} attributes of the {@code survivingObject} will be kept
   * @see #mergeObjects(MDFObject, MDFObject, MultiStatus)
   * @see {@link #copyAllPossibleAttributes(MDFObject, MDFObject)}
   * @see {@link MDFObject#mdfDeleteInContext()}
   * @return IStatus.OK
   *         <p>
   *         IStatus.CANCEL if not successful
   */
  public static MultiStatus mergeObjects(MDFObject survivingObject, MDFObject deletedObject, MultiStatus multiStatus,
      boolean checkQualifiedName, boolean attributesOverrideOnConflict)
  {
    MultiStatus status = multiStatus;
    // Create MultiStatus if needed
    if (status == null)
    {
      status = new MultiStatus("vi.mdf.nodsl.modeling.legacy.util",
          IStatus.OK,
          Messages.getString("MDFObjectUtil.merge.multiStatus.message"),
          null);
    }
    // Check if it's possible to merge the two objects
    boolean checkSameClassifier = !getTypeClass(survivingObject)
        .equals(getTypeClass(deletedObject));
    if (!checkQualifiedName)
    {
      checkSameClassifier = false;
    }
    if (!checkSameClassifier && !survivingObject.equals(deletedObject))
    {
      // check singular relations recursive for better merging
      // e.g. singular Location
      // do not set access rights here as singular relations have to be found
      List<AssociationEnd> childrensAssociationEnd = getAvailableChildrensAssociationEnd(getTypeClass(survivingObject));
      for (AssociationEnd associationEnd : childrensAssociationEnd)
      {
        int upper = associationEnd.getMultiplicity()
            .getUpper();
        // check for upper == 1
        if (upper == 1)
        {
          // get "left" object
          MDFObject value1 = (MDFObject) survivingObject.mdfGetValue(associationEnd.getName());
          // check if object has such a relation
          if (value1 != null)
          {
            // get equally named relation of the other object
            MDFObject value2 = (MDFObject) deletedObject.mdfGetValue(associationEnd.getName());
            // check if both objects have such a relation
            if (value2 != null)
            {
              if (!value1.equals(value2))
              {
                // if not the same objects,
                // then merge left and right object
                status = mergeObjects(value1, value2, status);
              }
            }
          }
        }
      }
      // do not set access rights here
      // because multiplicity of survivingObject and deletedObject have to be equal
      // otherwise data may be lost
      // Copy non-conflicting features
      // If attributesOverrideOnConflict is true, attributes from the right object override attributes in the left object
      // -> conflicts are not copied
      // else, (if attributesOverrideOnConflict is false) the left object's attributes are not altered
      // and attributes from the right object won't be copied
      copyAllPossibleAttributes(survivingObject, deletedObject, attributesOverrideOnConflict);
      // Copy all remaining relations
      copyAllPossibleRelations(survivingObject, deletedObject, true, false, true);
      // check if this object has already been deleted
      if (!deletedObject.refIsRemoved())
      {
        // The deleted object shall to go.
        try
        {
          deletedObject.mdfDeleteInContext();
        }
        catch (GIllegalModelAccessException e1)
        {
          String message = Messages.getString("MDFObjectUtil.mergeAborted.notModifyable.message",//$NON-NLS-1$
              e1.getProtectedObjectInfo().getUUID(), e1.getProtectedObjectInfo().getMofClassName());
          Log.errorMessage(message, e1.getProtectedObjectInfo());
          MDFObject protectedObject = (MDFObject) survivingObject.mdfGetOutermostPackage()
              .getElementByUUID(e1.getProtectedObjectInfo().getUUID());
          status.add(new ResultStatus(IStatus.WARNING,
              "vi.mdf.nodsl.modeling.legacy.util",
              message,
              e1,
              protectedObject));

        }
      }
    }
    else
    {
      // Merge is not possible due to conflicting types/classes or identical objects
      status.add(new Status(IStatus.CANCEL,
          "vi.mdf.nodsl.modeling.legacy.util",
          Messages.getString("MDFObjectUtil.mergeCancelled.message", //$NON-NLS-1$
              survivingObject.getUUID(), deletedObject.getUUID())));
    }

    return status;
  }

  /**
   * @param survivingObject
   *          the MDFObject which should survive
   * @param deletedObject
   *          the MDFObject which should be deleted
   * @return IStatus.OK
   *         <p>
   *         IStatus.CANCEL if not successfull
   */
  public static IStatus mergeReusedObjects(MDFObject survivingObject, MDFObject deletedObject)
  {
    return mergeReusedObjects(survivingObject,
        deletedObject,
        null, true);
  }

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

  public static void compareAndUpdateAttributeValue(MDFObject objectToBeUpdated, String attributeName, String attributeValue, IModelBridge<?, ?, ?, ?> bridge) {
    Class<?> c;
    try {
      c = objectToBeUpdated.mdfGetFeatureType(attributeName);
    } catch (IllegalArgumentException e) {
      // folgende Attribute sind vorhanden, werden aber erkennbarweise nicht benutzt... also einfach übergehen
      if ("oldFlags".equals(attributeName)
              && ("vi.mm.deltamof.MMofCreatedClassInstance".equals(objectToBeUpdated.mdfGetInterfaceClass().getName())
              || "vi.mm.deltamof.MMofCreatedFileInstance".equals(objectToBeUpdated.mdfGetInterfaceClass().getName()))) {
        return;
      }
      throw e;
    }
    final MDFOutermostPackage outermostPackage = objectToBeUpdated.mdfGetOutermostPackage();

    final Object attValueMDF = ((IInternalMDFOutermostPackage) outermostPackage).runAuthorityManagementDisabled((ICallable<Object, RuntimeException>) () -> objectToBeUpdated.refGetValue(attributeName));


    boolean isEqual;
    if (attValueMDF == null) {
      isEqual = attributeValue == null;
    } else if (isPrimitive(c)) {
      isEqual = Objects.equals(attributeValue, attValueMDF.toString());
    } else if (Date.class.isAssignableFrom(c)) {
      Date attributeValueAsDate = convertToDate(attributeValue);
      isEqual = Objects.equals(attributeValueAsDate, attValueMDF);
    } else if (MDFRichText.class.isAssignableFrom(c)) {
      // rich text is always overridden
      isEqual = false;
    } else if (Collection.class.isAssignableFrom(c)) {
      // comparing collections is not supported
      isEqual = false;
    } else if (RefEnum.class.isAssignableFrom(c)) {
      // This is an enum (for the given static/generated class).
      isEqual = false;
    } else {
      Log.errorMessage("unknown feature-type {0}", c);
      isEqual = false;
    }
    try {
      if (c == String.class) {
        if (!isEqual) {
          objectToBeUpdated.mdfSetValue(attributeName, attributeValue);
        }
      } else if (c == Boolean.class) {
        if (!isEqual) {
          objectToBeUpdated.mdfSetValue(attributeName, attributeValue != null ? Boolean.valueOf(attributeValue) : false);
        }
      } else if (c == Byte.class) {
        if (!isEqual) {
          objectToBeUpdated.mdfSetValue(attributeName, attributeValue != null ? Byte.valueOf(attributeValue) : (byte) 0);
        }
      } else if (c == Short.class) {
        if (!isEqual) {
          objectToBeUpdated.mdfSetValue(attributeName, attributeValue != null ? Short.valueOf(attributeValue) : (short) 0);
        }
      } else if (c == Integer.class) {
        if ("*".equals(attributeValue)) {
          // HACK Spezialbehandlung für "*"
          objectToBeUpdated.mdfSetValue(attributeName, Integer.valueOf(attributeValue));
        } else if (!isEqual) {
          objectToBeUpdated.mdfSetValue(attributeName, attributeValue != null ? Integer.parseInt(attributeValue) : 0);
        }
      } else if (c == Long.class) {
        if (!isEqual) {
          objectToBeUpdated.mdfSetValue(attributeName, attributeValue != null ? Long.parseLong(attributeValue) : (long) 0);
        }
      } else if (c == Float.class) {
        if (!isEqual) {
          objectToBeUpdated.mdfSetValue(attributeName, attributeValue != null ? Float.valueOf(attributeValue) : (float) 0.0);
        }
      } else if (c == Double.class) {
        if (!isEqual) {
          objectToBeUpdated.mdfSetValue(attributeName, attributeValue != null ? Double.valueOf(attributeValue) : 0.0);
        }
      } else if (c == Date.class) {
        if (!isEqual) {
          objectToBeUpdated.mdfSetValue(attributeName, convertToDate(attributeValue));
        }
      } else if (c == MDFRichText.class) {
        if (!isEqual) {
          MDFRichText richText = attributeValue != null ? (outermostPackage).getMDFRichTextCreator().convertExpressionToRichText(attributeValue) : null;
          objectToBeUpdated.mdfSetValue(attributeName, richText);
        }
      } else if (c == SimpleDate.class) {
        objectToBeUpdated.mdfSetValue(attributeName, create(attributeValue));
      } else if (c == BigInteger.class) {
        objectToBeUpdated.mdfSetValue(attributeName, attributeValue != null ? new BigInteger(attributeValue) : new BigInteger("0"));
      } else if (c == BigDecimal.class) {
        objectToBeUpdated.mdfSetValue(attributeName, attributeValue != null ? new BigDecimal(attributeValue) : new BigDecimal(0));
      } else if ((c == Collection.class) || (c == List.class)) {
        // These are lists of MDF-types; the value is set as given.
        objectToBeUpdated.mdfSetValue(attributeName, attributeValue);
      } else {
        Collection<Attribute> attribs = getMetaClassInformation(objectToBeUpdated, Attribute.class, attributeName);
        if (attribs.size() > 0) {
          if (!isEqual) {
            if (attributeValue != null) {
              Attribute attrib = attribs.iterator().next();
              Classifier type = attrib.getType();
              String name = type.getName();
              Object newMDFOb = bridge.createKindMDFObject(name, attributeValue);
              objectToBeUpdated.mdfSetValue(attributeName, newMDFOb);
            } else {
              objectToBeUpdated.mdfSetValue(attributeName, null);
            }

          }
        } else {
          Log.errorMessage("unhandled type {0}: ob {1} name{2} value {3}", c, objectToBeUpdated, attributeName, attributeValue);
        }
      }
    } catch (IllegalStateException ex) {
      Log.errorMessage("the element with uuid={0} creates the error: {1}", objectToBeUpdated.mdfGetUUID(), ex.getMessage());
    }

  }

  /**
   * This method creates new unique UUIDs for each container and its elements.
   *
   * @param repository selected repository for UUID generation
   */
  public static void createNewUUIDs(MDFOutermostPackage repository) {
    Collection<MContainerType<?>> reusableContainer = new ArrayList<>(repository.getReusableContainer());
    createNewUUIDsForGivenContainerTypes(repository, reusableContainer);
  }

  public static void createNewUUIDsForGivenContainerTypes(MDFOutermostPackage repository, Collection<MContainerType<?>> reusableContainer) {
    for (MContainerType<?> containerType : reusableContainer) {
      // We can't change the key element, so we remove elements from the repository and put them back
      repository.removeReusableContainer(containerType);
      containerType.mdfSetBranch(null);
      containerType.mdfSetRevision(null);
      containerType.mdfUpdateUUIDForContainerType(UUIDFactory.createUUID(), true);
      repository.addReusableContainer(containerType);

      Collection<MContainerInstance<?>> containerInstances = new ArrayList<>(containerType.mdfGetInstances());
      for (MContainerInstance<?> containerInstance : containerInstances) {
        setUUIDForContainer(repository, containerInstance, UUIDFactory.createUUID(), true);
      }
    }
  }

  /**
   * We can't change the key element, so we remove the container from the repository and put it back
   *
   * @param repository        outermost-package of elements
   * @param containerInstance container whose UUID is changed
   * @param uuid              new uuid of the container
   * @param updateType        passed on to the update of the contained elements
   */
  public static void setUUIDForContainer(MDFOutermostPackage repository, MContainerInstance<?> containerInstance, String uuid, boolean updateType) {
    repository.removeReusedContainer(containerInstance);
    containerInstance.setUUID(uuid);
    repository.addReusedContainer(containerInstance);

    for (MDFObject object : containerInstance.mdfGetContained()) {
      ((InternalMDFObject) object).mdfUpdateUUIDForContainer(updateType);
    }
  }

  /**
   * Get all instances of elements in container with searched UUID
   *
   * @param outermostPackage outermostPackage of needed element
   * @param uuid             searched UUID
   * @return collection of instances of searched UUID
   */
  public static Collection<MDFObject> getAllInstancesForUUID(MDFOutermostPackage outermostPackage, String uuid) {
    Collection<MDFObject> retVal = new ArrayList<>();
    String extractVersionID = ComposedUUIDParser.extractVersionID(uuid);
    MContainerType<?> reusableContainerByUUID = outermostPackage.getReusableContainerByUUID(extractVersionID);
    if (reusableContainerByUUID != null) {
      Collection<?> mdfGetInstances = reusableContainerByUUID.mdfGetInstances();
      for (Object object : mdfGetInstances) {
        if (object instanceof MContainerInstance) {
          MContainerInstance<?> instance = (MContainerInstance<?>) object;
          Collection<MDFObject> instances = instance.mdfGetContained();
          for (MDFObject mdfInstance : instances) {
            retVal.add(mdfInstance);
          }
        }
      }
    }
    return retVal;
  }


  public static void checkContainer(MDFObject root) {
    if (!root.mdfGetOutermostPackage().hasReusableContainerSupport()) {
      return;
    }
    final Set<MDFObject> mdfGetElementContents = root.mdfGetElementContents();
    for (MDFObject mdfObject : mdfGetElementContents) {
      if (mdfObject.mdfGetMDFContainer().mdfGetContainerType() == null) {
        Log.trace("{0} has container without type, UUID {1}", mdfObject, mdfObject.getUUID());
      }
      checkContainer(mdfObject);
    }
  }

  public static void checkContainerHierarchy(MDFObject root, Set<RefObject> alreadyLoggedTypes) {
    if (!root.mdfGetOutermostPackage().hasReusableContainerSupport()) {
      return;
    }
    final Set<MDFObject> mdfGetElementContents = root.mdfGetElementContents();
    for (MDFObject mdfObject : mdfGetElementContents) {
      if (mdfObject.mdfGetMDFContainer().mdfGetParentContainer() == null && !alreadyLoggedTypes.contains(mdfObject.refMetaObject())) {
        alreadyLoggedTypes.add(mdfObject.refMetaObject());
        if (mdfObject.mdfIsPossibleMDFContainerRoot()) {
          Log.trace("{0} has container without parent, UUID {1}, Type: {2}, Parent: {3}", mdfObject, mdfObject.getUUID(), mdfObject.refNLSName(), mdfObject.refImmediateComposite().refGetElementName());
        }
      }
      checkContainerHierarchy(mdfObject, alreadyLoggedTypes);
    }
  }

  /**
   * checks if UUIDs do not violate any constraints like:
   * - elements with relative revision have to be new
   * - "Context UUID", "Revision" und "Branch" has to be same on all objects within a Container
   * - non-version elements have to be contained inside their version element
   *
   * @param root element where the check starts
   * @return messages of the found errors
   */
  public static List<String> checkConsistencyOfUUIDs(MDFObject root) {
    final Deque<MDFObject> stack = new ArrayDeque<>();
    stack.push(root);
    List<String> foundErrors = new ArrayList<>();

    EnumSet<MDFReferenceIteratorKind> enumSetCompositeChildren = EnumSet.of(MDFReferenceIteratorKind.COMPOSITE_CHILDREN);
    while (!stack.isEmpty()) {
      final MDFObject current = stack.pop();
      // check current object
      ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(current.getUUID());
      if (composedUUID.isRoot()) {
        // if root-Element
        if (composedUUID.isRelativeRevision()) {
          // flag new set?, we check it for new objects only
          if (!current.refIsNewObject()) {
            Log.errorMessage("Element with relative Revision but no new flag, Class: {0}, UUID: {1}", current.refGetType(), composedUUID.toString());
          }
        }
      } else {
        // if non-version Element
        Object rootOfContainer = current.mdfGetMDFContainer().mdfGetRoot();
        if (rootOfContainer == null) {
          Log.errorMessage("UUID", current,  composedUUID.toString());
        } else if (rootOfContainer instanceof MDFObject) {
          // UUIDs Matching in current element and root of container
          final ComposedUUID rootComposedUUID = ComposedUUIDParser.parseComposedUUID(((MDFObject) rootOfContainer).getUUID());
          // check revision, contextUUID and branch in not-version Element
          if (rootComposedUUID.getContextUUID() != null && !rootComposedUUID.getContextUUID().equals(composedUUID.getContextUUID())) {
            String message = MessageFormat.format("Context UUID not correct for non-version element, Class: {0}, UUID: {1}, UUID of Root: {2}", current.refGetType(), composedUUID, rootComposedUUID);
            Log.errorMessage(message);
            foundErrors.add(message);
          } else if (rootComposedUUID.getRevision() != null && !rootComposedUUID.getRevision().equals(composedUUID.getRevision())) {
            String message = MessageFormat.format("Revision UUID not correct for non-version element, Class: {0}, UUID: {1}, UUID of Root: {2}", current.refGetType(), composedUUID, rootComposedUUID);
            Log.errorMessage(message);
            foundErrors.add(message);
          } else if (rootComposedUUID.getBranchUUID() != null && !rootComposedUUID.getBranchUUID().equals(composedUUID.getBranchUUID())) {
            String message = MessageFormat.format("Branch not correct for non-version element, Class: {0}, UUID: {1}, UUID of Root: {2}", current.refGetType(), composedUUID, rootComposedUUID);
            Log.errorMessage(message);
            foundErrors.add(message);
          }

          // not-version Element with relative revision UUID should be "new"
          if (composedUUID.isRelativeRevision()) {
            if (!current.refIsNewObject()) {
              String message = MessageFormat.format("Element with relative Revision but no new flag, Class: {0}, UUID: {1}, UUID of Root: {2}", current.refGetType(), composedUUID, rootComposedUUID);
              Log.errorMessage(message);
              foundErrors.add(message);
            }
          }

          // Non-version Element have to be contained under its version Element
          MDFObject nearestVersionParent = getNearestVersionElementParent(current);
          if (nearestVersionParent == null) {
            String message = MessageFormat.format("Non-version element is not contained inside a version element, uuid: {0}", composedUUID);
            Log.errorMessage(message);
            foundErrors.add(message);
          } else if (nearestVersionParent != rootOfContainer) {
            String message = MessageFormat.format("Non-Version Element not contained inside its Version Element, non-version uuid: {0}, version element uuid: {1}, contained version element: {2} ", composedUUID, rootComposedUUID, nearestVersionParent.getUUID());
            Log.errorMessage(message);
            foundErrors.add(message);
          }
        }
      }

      // Traverse the composite children
      Iterator<MDFReference> referenceIterator = current.mdfCreateReferenceIterator(enumSetCompositeChildren);
      while (referenceIterator.hasNext()) {
        MDFReference next = referenceIterator.next();
        for (MDFObject mdfObject : next) {
          stack.add(mdfObject);
        }
      }
    }
    return foundErrors;
  }

  private static MDFObject getNearestVersionElementParent(MDFObject current) {
    MDFObject parent = current.refImmediateComposite();
    while (parent != null) {
      ComposedUUID composedUUID = ComposedUUIDParser.parseComposedUUID(parent.getUUID());
      if (composedUUID.isRoot()) {
        return parent;
      }
      parent = parent.refImmediateComposite();
    }
    return null;
  }

  /**
   * Return if the referenced end of the reference is a composite.
   *
   * @param sourceObject the source object from where the association would be navigated.
   * @param relationName name of the combined end
   * @return true if the referenced end has composite aggregation otherwise false
   */
  public static boolean isOppositeCompositeRelation(MDFObject sourceObject, String relationName) {
    Reference referenceByName = getReferenceByName(sourceObject, relationName);
    final AssociationEnd associationEnd = referenceByName.getReferencedEnd();

    return associationEnd.getAggregation().equals(AggregationKindEnum.COMPOSITE);
  }

  /**
   * Return if this reference is ordered.
   *
   * @param sourceObject object from where the association would be navigated.
   * @param relationName name of the combined end
   * @return true if this reference is ordered otherwise false
   */
  public static boolean isReferenceOrdered(MDFObject sourceObject, String relationName) {
    Reference referenceByName = MDFObjectUtil.getReferenceByName(sourceObject, relationName);
    return referenceByName.getMultiplicity().isOrdered();
  }

  /**
   * Return true if referenceName is a composite reference.
   *
   * @return true if referenceName is a composite reference
   */
  public static boolean isCompositeRelation(MDFObject sourceObject, String relationName) {
    Reference referenceByName = getReferenceByName(sourceObject, relationName);
    AssociationEnd associationEnd = referenceByName.getReferencedEnd();
    AssociationEnd oppositeAssociationEnd = getOppositeAssociationEnd(associationEnd);
    return AggregationKindEnum.COMPOSITE.equals(oppositeAssociationEnd.getAggregation());
  }

  public static boolean isCompositeOrOppositeCompositeRelation(MDFObject sourceObject, String relationName) {
    if (!isCompositeRelation(sourceObject, relationName) && !isOppositeCompositeRelation(sourceObject, relationName)) {
      return false;
    }
    return true;
  }


  /**
   * Builds UUID for MContainer.<br>
   * UUID partition in 5 parts is done with UUIDUtilities in {@link ComposedUUID}
   *
   * @param container to set UUID for
   * @param root     set UUID for root
   * @param typeUUID type UUID
   * @return composed UUID
   */
  public static String composeUUID(MContainer<?> container, boolean root, String typeUUID) {
    String containerUUID = (container instanceof MContainerInstance) ? container.getUUID() : null;
    MContainerType<?> containerType = container.mdfGetContainerType();
    String revision = (containerType == null) ? null : containerType.mdfGetRevision();
    String branch = (containerType == null) ? null : containerType.mdfGetBranch();
    return ComposedUUIDParser.composeUUID(containerUUID, root, typeUUID, revision, branch, root ? container.mdfGetLocalReuseSequence() : 0);
  }

  /*************************************************************************************************
   * Parsen und Erzeugen von Zeitangaben
   **************************************************************************************************/
  /**
   * Wandelt ein Date in einen String um
   *
   * @param theDate Objekt, das umgewandelt werden soll
   * @return String, der das Datum enthält
   */
  public static final synchronized String convertToString(Date theDate) {
    if (theDate == null) {
      return null;
    }
    return DATE_TIME_FORMATTER.get().format(theDate);
  }

  private static final ThreadLocal<DateFormat> DATE_TIME_FORMATTER_OLD_DATE = ThreadLocal.withInitial(() -> new SimpleDateFormat("dd.MM.yyyy HH:mm"));
  private static final ThreadLocal<DateFormat> DATE_TIME_FORMATTER_OLD_DATE2 = ThreadLocal.withInitial(() -> new SimpleDateFormat("dd.MM.yyyy"));

  public static final String CALENDAR_CACHE = "calendarCache";

  /**
   * Wandelt einen String in ein Datum um
   *
   * @param theDateValue String, der das Datum enthält
   * @return das gewandelte Datum
   */
  public static final Date convertToDate(String theDateValue) {
      if (theDateValue == null || theDateValue.isEmpty()) {
          return null;
      }
      try {
          // Own Date parser.
          return parseDate(theDateValue);
      } catch (Exception e) {
          // ignore
      }
      try {
          return DATE_TIME_FORMATTER.get().parse(theDateValue);
      } catch (ParseException e) {
        // ignore
      }
      try {
          return DATE_TIME_FORMATTER_OLD_DATE.get().parse(theDateValue);
      } catch (ParseException e) {
        // ignore
      }
      try {
          return DATE_TIME_FORMATTER_OLD_DATE2.get().parse(theDateValue);
      } catch (ParseException e) {
        // ignore
      }
      return new Date(0);

  }

  public static SimpleDate create(String dateValue) {
    Date value = convertToDate(dateValue);
    if (value != null && value.getTime() != 0) {
      return new SimpleDate(value.getTime());
    }
    return null;
  }

  /**
   * Own std date parser.<br>
   *
   * E.g. "2017-07-26 13:21:09.542 +0000" is the supported format.
   */
  public static Date parseDate(String theDate) throws ParseException {
      int year = Integer.parseInt(theDate.substring(0, 4));
      int month = Integer.parseInt(theDate.substring(5, 7)) - 1;
      int day = Integer.parseInt(theDate.substring(8, 10));
      int hours24 = Integer.parseInt(theDate.substring(11, 13));
      int minutes = Integer.parseInt(theDate.substring(14, 16));
      int seconds = Integer.parseInt(theDate.substring(17, 19));
      int posBlank = theDate.indexOf(' ', 20);
      if (posBlank < 20) {
          throw new ParseException(theDate, 20);
      }
      int millis = Integer.parseInt(theDate.substring(20, posBlank));
      // only the time zone offset +0000 is supported
      if (!"+0000".equals(theDate.substring(posBlank + 1))) {
          throw new ParseException(theDate, posBlank);
      }

      GregorianCalendar gc = getCalendar();
      gc.clear(); // clear previous value
      gc.setTimeZone(TIMEZONE_UTC);
      gc.set(year, month, day, hours24, minutes, seconds);
      if (millis > 0) {
          gc.set(Calendar.MILLISECOND, millis);
      }
      return gc.getTime();
  }

  /**
   * Returns the calendar held in the temporary calendar cache, or a new one if there is no such cache.
   *
   * @return calendar
   */
  private static GregorianCalendar getCalendar() {
      Ref cache = (Ref) TempCacheRegistry.getInstance().getCache(CALENDAR_CACHE);
      if (cache != null) {
          Object value = cache.getValue();
          if (value == null) {
              value = new GregorianCalendar();
              cache.setValue(value);
          }
          return (GregorianCalendar) value;
      } else {
          return new GregorianCalendar();
      }
  }

  public static String convertToISO8601String(Date date) {
    if (date == null) {
      return null;
    }
    final DateTimeFormatter parser = ISODateTimeFormat.dateTimeNoMillis();
    try {
      final DateTime dateTime = new DateTime(date);
      return dateTime.toString(parser);
    } catch (Exception e) {
      Log.logException("", e);
    }
    return null;
  }

  public static Date convertFromISO8601String(String value) {
    if (value == null || value.isEmpty()) {
      return null;
    }

    final DateTimeFormatter parser = ISODateTimeFormat.dateTimeNoMillis();
    try {
      final DateTime dateTime = parser.parseDateTime(value);
      return dateTime.toDate();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Get the index of the child in its parent
   *
   * @param theChildObject the child element
   * @return the index or -1 if child has no parent or the parent's value is not a list
   */
  public static int getIndexOfChildInParentCompositeRelation(MDFObject theChildObject) {
    int retValue;
    retValue = -1;
    MDFObject parent = theChildObject.refImmediateComposite();
    if (parent != null) {
      Object value = parent.mdfGetValue(theChildObject.mdfGetImmediateCompositeAttribute());
      if (value instanceof List) {
        List<?> list = (List) value;
        retValue = list.indexOf(theChildObject);
      }
    }
    return retValue;
  }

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
			String branchId = parent.mdfGetBranch();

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


    /**
     * returns the implicit namespace URI for the MOF class by following the container-relation.
     * This namespace-URI is used as part of the qualified name of the class.
     */
    public static String getNsURI(Classifier mofClass) {
        Namespace container = mofClass.getContainer();
        if (container instanceof MofPackage) {
            return ((MofPackage) container).getNsURI();
        }
        return null;
    }

    /**
     *
     * @param mofClass the (Mof) class in question
     * @param outermostPackage the package whose XMI reader builds the qualified name
     * @return the qualified name of the class within its namespace.
     */
    public static String getQualifiedName(Classifier mofClass, MDFOutermostPackage outermostPackage) {
        return outermostPackage.getXMIReader()
                .getQualifiedName(getNsURI(mofClass), mofClass.getName());
    }

    /**
     * Derives the class type name to use for the given namespace URI. Without namespace support only the simple
     * name is returned; otherwise the meta model Java package prefix and the one-character prefix of the simple
     * name of generated classes are removed.
     *
     * @return the class type name without the MOF prefixes
     */
    public static String getCorrectClassTypeName(MDFOutermostPackage outermostPackage, String currentClassTypeName, String nsURI) {
        if (outermostPackage.hasNamespaceSupport()) {
            if (nsURI != null && !"omg.org/UML/1.4".equals(nsURI)) {
                String className = currentClassTypeName.substring(currentClassTypeName.lastIndexOf('.') + 1);
                return outermostPackage.getXMIReader().getQualifiedName(nsURI, className);
            } else if (!currentClassTypeName.contains(".")) {
                return currentClassTypeName.substring(currentClassTypeName.lastIndexOf('.') + 1);
            }
            String result = currentClassTypeName;
            if (Character.isUpperCase(result.charAt(0))) {
                // capitalised package path: lower-case the path, keep the simple name
                String className = result.substring(result.lastIndexOf('.') + 1);
                String path = result.substring(0, result.lastIndexOf('.') + 1);
                path = path.toLowerCase();
                result = path + className;
            }
            if (result.startsWith(outermostPackage.mdfGetMetaModelJavaPkgPrefix())) {
                result = result.replaceFirst(outermostPackage.mdfGetMetaModelJavaPkgPrefix() + ".", "");
                int lastIndexOf = result.lastIndexOf('.');
                String path = result.substring(0, lastIndexOf + 1);
                result = path + result.substring(lastIndexOf + 2);
            }
            return result;
        } else {
            return currentClassTypeName.substring(currentClassTypeName.lastIndexOf('.') + 1);
        }
    }

    public static MDFRelationInfo getMDFRelationInfo(MDFObject mdfObject, String oppositeRoleName) {
        return getMDFRelationInfo(mdfObject.mdfGetClass(), oppositeRoleName);
    }

    public static MDFRelationInfo getMDFRelationInfoForRelation(MDFObject source, MDFObject target) {
        Iterator<MDFReference> referenceIterator = source.mdfCreateReferenceIterator(EnumSet.of(MDFReferenceIteratorKind.ALL));
        while (referenceIterator.hasNext()) {
            MDFReference next = referenceIterator.next();
            for (MDFObject child : next) {
                if (child == target) {
                    return next.getRelationInfo();
                }
            }
        }
        return null;
    }

    public static MDFRelationInfo getMDFRelationInfo(MDFClass<?> mdfClass, String oppositeRoleName) {
        int lastIndexOf = oppositeRoleName.lastIndexOf('.');
        if (lastIndexOf > 0) {
            oppositeRoleName = oppositeRoleName.substring(lastIndexOf + 1);
        }
        return mdfClass.mdfGetRelationInfo(oppositeRoleName);
    }

    public static MDFRelationInfo getMDFRelationInfo(Classifier mofClass, String oppositeRoleName, MDFOutermostPackage repository) {
        return getMDFRelationInfo(getMDFClass(repository, mofClass), oppositeRoleName);
    }

    public static MDFRelationInfo getMDFRelationInfo(Class<? extends MDFObject> mdfInterface, String oppositeRoleName,
            MDFOutermostPackage repository) {
        return getMDFRelationInfo(getMDFClass(repository, mdfInterface), oppositeRoleName);
    }

    /**
     * Public API to replace an Artifact with a Proxy.
     * If the End of a bidirectional relation is replaced, the reverse relation is also replaced by this Method.
     * For a no-read-access proxy, the reuses of the artifact are marked as invisible.
     */
    public static void replaceArtifactWithProxy(MDFObject artifactToReplace, AbstractMDFObjectProxy replacingProxy) {
        if ((Object) replacingProxy instanceof MDFNoReadAccessProxy) {
            Set<MDFObject> reusesOfObject = getReUsesOfObject(artifactToReplace, false, false);
            for (MDFObject next: reusesOfObject) {
                ((GMDObject) next).setInvisibleReuse(true);
            }
        }
        Map<?, ?> references = new HashMap<Object, Object>();
        artifactToReplace.mdfGetReferences(references);
        for (Map.Entry<?, ?> next : references.entrySet()) {
            Object targets = next.getValue();
            String roleName = (String) next.getKey();
            roleName = shortenName(roleName);
            if (targets == null) {
                continue;
            }
            MDFRelationInfo roleProxy = getMDFRelationInfo(artifactToReplace, roleName);
            if (targets instanceof MDFObject) {
                replaceMDFObjectByProxy((MDFObject) targets, roleProxy.getOppositeRoleName(), artifactToReplace, replacingProxy);
            } else if (targets instanceof Collection && !((Collection<?>) targets).isEmpty()) {
                Collection<Object> targetsCto = new ArrayList<Object>((Collection<?>) targets);
                for (Object target : targetsCto) {
                    if (target instanceof MDFObject) {
                        replaceMDFObjectByProxy((MDFObject) target, roleProxy.getOppositeRoleName(), artifactToReplace, replacingProxy);
                    }
                }
            }
        }
    }

    public static void replaceMDFObjectByProxy(MDFObject target, String oppositeRoleName, MDFObject artifactToReplace,
            AbstractMDFObjectProxy replacingProxy) {
        Object oppositeValue = target.mdfGetValue(oppositeRoleName);
        if (oppositeValue instanceof MDFObject) {
            target.mdfSetValue(oppositeRoleName, replacingProxy);
        } else if (oppositeValue instanceof List) {
            int indexOfArtifact = ((List<?>) oppositeValue).indexOf(artifactToReplace);
            logMissingArtifactInListIfNecessary(indexOfArtifact, target, artifactToReplace, oppositeRoleName);
            ((List) oppositeValue).remove(indexOfArtifact);
            ((List) oppositeValue).add(indexOfArtifact, replacingProxy);
        }
    }

    public static String getStringValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return convertToString((Date) value);
        }
        return value.toString();
    }

    public static boolean isRelationOrdered(MDFObject executingArtifact, String role) {
        MDFClass mdfClass = executingArtifact.mdfGetClass();
        return isRelationOrdered(mdfClass, role);
    }

    public static boolean isRelationOrdered(MDFClass mdfClass, String role) {
        MDFRelationInfo reverseRelationInfo = mdfClass.mdfGetRelationInfo(role);
        boolean toSourceIsComposite = reverseRelationInfo.isToSourceIsComposite();
        if (toSourceIsComposite && reverseRelationInfo.isRelationOrderedAndIsOrderRelevant()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the nearest common parent of thisReuseUnit and otherReuseUnit.
     * If there is no common parent, null is returned.
     */
    public static MDFReuseUnit getNearestCommonReuseUnitParent(MDFReuseUnit thisReuseUnit, MDFReuseUnit otherReuseUnit) {
        MDFReuseUnit result = null;
        Set<MDFObject> thisReuseUnitComposites = new HashSet<MDFObject>();
        MDFObject next = thisReuseUnit;
        while (next instanceof MDFReuseUnit) {
            thisReuseUnitComposites.add(next);
            next = next.refImmediateComposite();
        }

        next = otherReuseUnit;
        while (next instanceof MDFReuseUnit) {
            if (thisReuseUnitComposites.contains(next)) {
                result = (MDFReuseUnit) next;
                break;
            }
            next = next.refImmediateComposite();
        }
        return result;
    }

    public static boolean hasChangedHiddenChildren(MDFObject mdfObject, String marker) {
        Iterator<MDFReference> referenceIter = mdfObject.mdfCreateReferenceIterator(MDFReferenceIteratorKind.COMPOSITE_CHILDREN);
        while (referenceIter.hasNext()) {
            MDFReference mdfReference = referenceIter.next();
            for (MDFObject child : mdfReference) {
                if (child.mdfGetClass().isPropagateChangeToParent()) {
                    GMDObject gmdChild = (GMDObject) child;
                    if (gmdChild.hasHiddenChildrenChanged() || child.mdfIsMarkedAsChanged(marker)) {
                        return true;
                    }
                    continue;
                }
                break;  // These are the same for all children...
            }
        }
        return false;
    }

    public static void getChangedHiddenChildren(MDFObject mdfObject, String marker, Map<MDFObject, Set<Triple<String, String, MDFObject>>> hiddenChildren) {
        Iterator<MDFReference> referenceIter = mdfObject.mdfCreateReferenceIterator(MDFReferenceIteratorKind.COMPOSITE_CHILDREN);
        while (referenceIter.hasNext()) {
            MDFReference mdfReference = referenceIter.next();
            for (MDFObject child : mdfReference) {
                if (child.mdfGetClass().isPropagateChangeToParent()) {
                    if (child.mdfIsMarkedAsChanged(marker)) {
                        hiddenChildren.putIfAbsent(mdfObject, new HashSet<>());
                        hiddenChildren.get(mdfObject).add(new Triple<>(mdfReference.getRoleName(), mdfReference.getOppositeRoleName(), child));
                    }
                    else {
                        GMDObject gmdChild = (GMDObject) child;
                        if (gmdChild.hasHiddenChildrenChanged()) {
                            getChangedHiddenChildren(child, marker, hiddenChildren);
                        }
                    }
                    continue;
                }
                break;  // These are the same for all children...
            }
        }
    }

    public static MDFAttributeInfo getAttributeInfoSafely(MDFObject mdfObjectHavingProperty, String propertyName) {
        return getAttributeInfoSafely(mdfObjectHavingProperty.mdfGetClass(), propertyName, false);
    }

    public static MDFAttributeInfo getAttributeInfoSafely(MDFClass mdfClass, String propertyName, boolean silent) {
        MDFAttributeInfo propertyInfo;
        try {
            propertyInfo = mdfClass.mdfGetAttributeInfo(propertyName);
        } catch (IllegalArgumentException e) {
            if (!silent) {
                Log.warning("No attribute info for attribute {0} on class {1}", propertyName, mdfClass.mdfGetMofName());
            }
            return null;
        }
        return propertyInfo;
    }

    /**
     * Public API method to get a map from attribute name to the Rich Text Attribute of all rich text attributes
     * of an artifact.
     *
     * @param artifact
     * @param includeEmpty if true, empty rich text are included
     */
    public static Map<String, MDFRichText> getMDFRichTextsFromArtifact(MDFObject artifact, boolean includeEmpty) {
        try {
            return artifact.mdfGetOutermostPackage().getBridge().getXMIWriter()
                    .getMDFRichTextAttributes(artifact, includeEmpty);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the external relations of the given object, determined against a temporary outermost package.
     *
     * @see ExternalRelationsUtil
     *
     * @param source the object, about whose external relations we inquire
     */
    public static IMultiValueMap<MDFObject, String> getExternalRelations(MDFObject source) {
        MDFOutermostPackage outermostPackage = source.mdfGetOutermostPackage();
        MDFOutermostPackage temporaryOutermostPackage = getTemporaryOutermostPackage(outermostPackage);
        return ExternalRelationsUtil.findOpenAssociationEndsAndExternalRelationsAsSet(
                outermostPackage,
                Collections.singletonList(source),
                temporaryOutermostPackage,
                null
        );
    }

    public static boolean isAttributeChangeableWithoutLock(MDFObject mdfObject, String attributeName) {
        return isAttributeChangeableWithoutLock(mdfObject.mdfGetClass(), attributeName);
    }

    public static boolean isAttributeChangeableWithoutLock(MDFClass mdfClass, String attributeName) {
        MDFAttributeInfo markerAttributeInfo = MDFObjectUtil.getAttributeInfoSafely(mdfClass, attributeName, true);
        if (markerAttributeInfo != null && markerAttributeInfo.isMarkerAttribute()) {
            return true;
        }
        return false;
    }

    public static String shrinkToShortQualifiedRelationName(String qualifiedRelationName) {
        int indexLastDot = qualifiedRelationName.lastIndexOf('.');
        if (indexLastDot > -1 && Character.isLowerCase(qualifiedRelationName.charAt(indexLastDot + 1))) {
            int fromIndex = 0;
            int indexSecontLast = qualifiedRelationName.lastIndexOf('.', indexLastDot - 1);
            if (indexSecontLast > -1) {
                fromIndex = indexSecontLast + 1;
            }
            String returnName = qualifiedRelationName.substring(fromIndex);
            if (Character.isUpperCase(returnName.charAt(0))) {
                return returnName;
            }
        }
        return null;
    }

    /**
     * Writes out the contents of an entire model of a given outermost package.
     *
     * @param mdfOutermostPackage the package to be written out
     * @param out the stream where the package will be serialized to
     * @param enabledAuthorityInMofDelta whether to export the rights management into the given stream (see {@link IInternalMDFOutermostPackage#setRightsManagementInitiallyEnabled(boolean)})
     */
    public static void writeModelToStream(MDFOutermostPackage mdfOutermostPackage,
                                          OutputStream out, boolean enabledAuthorityInMofDelta) throws IOException {
        writeModelToStream(Collections.singletonList(mdfOutermostPackage), out, enabledAuthorityInMofDelta, true);
    }

    /**
     * Writes out the contents of the given outermost packages.
     *
     * @param mdfOutermostPackage the packages to be written out
     * @param out the stream where the package will be serialized to
     * @param enabledAuthorityInMofDelta whether to export the rights management into the given stream (see {@link IInternalMDFOutermostPackage#setRightsManagementInitiallyEnabled(boolean)})
     * @param writeSingle if false, the number of packages is written before the packages
     */
    public static void writeModelToStream(List<MDFOutermostPackage> mdfOutermostPackage, OutputStream out,
                                          boolean enabledAuthorityInMofDelta, boolean writeSingle) throws IOException {
        try {
            try (ZipOutputStream zipOutputArchive = new ZipOutputStream(new BufferedOutputStream(out))) {
                ZipEntry zipModelCache = new ZipEntry("model.cache");
                zipOutputArchive.putNextEntry(zipModelCache);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(zipOutputArchive));
                if (!writeSingle) {
                    objectOutputStream.writeInt(mdfOutermostPackage.size());
                }
                for (MDFOutermostPackage outermostPackage : mdfOutermostPackage) {
                    IInternalMDFOutermostPackage outermostPackageImpl = (IInternalMDFOutermostPackage) outermostPackage;
                    boolean rightsManagementInitiallyEnabled = outermostPackageImpl.isRightsManagementInitiallyEnabled();
                    outermostPackageImpl.setRightsManagementInitiallyEnabled(enabledAuthorityInMofDelta);

                    try (MDFAutoCloseable resetManagementInit = outermostPackageImpl.execWithAuthorityManagementEnabled();
                            MDFAutoCloseable enableFilter = outermostPackageImpl.execWithVisibleObjectsFilter()) {
                        outermostPackageImpl.writeModel(objectOutputStream, new SerializationConfiguration(null, false));
                    } finally {
                        outermostPackageImpl.setRightsManagementInitiallyEnabled(rightsManagementInitiallyEnabled);
                    }
                }
                objectOutputStream.flush();
                zipOutputArchive.closeEntry();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Reads in the contents of an entire model of a given outermost package
     *
     * @param mdfOutermostPackage the package to be filled with the stream
     * @param in the stream from which the model package will be taken
     */
    public static IStatus readModelFromStream(MDFOutermostPackage mdfOutermostPackage, InputStream in)
                                              throws MDFIncorrectSerializationException {
        try {
            try (ZipInputStream zipInputStream = new ZipInputStream(in)) {
                zipInputStream.getNextEntry();
                ObjectInputStream objectInputStream = new ObjectInputStream(zipInputStream);
                ((IInternalMDFOutermostPackage) mdfOutermostPackage).readModel(objectInputStream,
                        new DefaultSerializedModelInfoChecker(), new SerializationConfiguration(), null);
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                while (nextEntry != null) {
                    File richTextWorkspaceDirectory = mdfOutermostPackage.getRichTextWorkspaceDirectory();
                    if (!richTextWorkspaceDirectory.exists()) {
                        Files.createDirectories(richTextWorkspaceDirectory.toPath());
                    }
                    File rtFile = new File(mdfOutermostPackage.getRichTextWorkspaceDirectory(), nextEntry.getName());
                    // skip entries that would be written outside the rich text directory
                    if (!rtFile.getCanonicalFile().toPath().startsWith(richTextWorkspaceDirectory.getCanonicalFile().toPath())) {
                        nextEntry = zipInputStream.getNextEntry();
                        continue;
                    }
                    try (FileOutputStream fileOutputStream = new FileOutputStream(rtFile);
                            BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream)) {
                        int len = 0;
                        byte[] buffer = new byte[2048];
                        while ((len = zipInputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, len);
                        }
                        outputStream.flush();
                    }
                    nextEntry = zipInputStream.getNextEntry();
                }
            } catch (IOException | ClassNotFoundException e) {
                Log.logException("Error restoring DeltaMof ModelCache", e);
                return new Status(IStatus.ERROR, "vi.mdf.nodsl.modeling.legacy.util", e.getMessage(), e);
            }
            return Status.OK_STATUS;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public static IStatus checkModelConsistency(MDFOutermostPackage rep) {
        try {
            try (OSGiServiceUse<IConsistencyCheckService> consistencyCheckService =
                    new MandatoryOSGiServiceUse<>(MDFObjectUtil.class, IConsistencyCheckService.class, null)) {
                return consistencyCheckService.getService().checkConsistency(rep);
            }
            catch (Exception e) {
                return ResultStatus.createError(e);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    /**
     * @param environment
     * @param ao
     */
    @SuppressWarnings("unchecked")
    public static MDFObject clone(ICloneEnvironment environment, MDFObject ao) {
	if (environment instanceof CloneEnvironment == false) {
	    throw new IllegalArgumentException(
		Messages.getString("MDFObjectUtil.illegalArgumentExceptionCloneEnvironment", environment, CloneEnvironment.class.getSimpleName())); //$NON-NLS-1$
	}
	CloneEnvironment cloneEnvironment = (CloneEnvironment) environment;
	if (cloneEnvironment._preserveElementUUIDs) {
	    List<MDFObject> clones = cloneForReusage(cloneEnvironment._destinationOutermostPackage,
		Collections.singletonList(ao), (CloneEnvironment) environment);
	    MDFObject aoClone = clones.isEmpty() ? null : clones.get(0);
	    return aoClone;
	} else {
	    MDFObject aoClone = ((InternalMDFObject) ao).mdfClone(environment).getClone();
	    return aoClone;
	}
    }

    /**
     * @return the default {@link CloneEnvironment} for a clone process.
     *
     * @param reuse
     *            if <code>true</code> a "reuse" {@link CloneEnvironment} will be created.</br>
     *            Otherwise a regular "copy" {@link CloneEnvironment} will be created.
     * @param destinationOutermostPackage
     */
    public static ICloneEnvironment getDefaultCloneEnvironment(MDFOutermostPackage destinationOutermostPackage,
	boolean reuse) {
	if (reuse) {
	    return CloneEnvironment.reuse(destinationOutermostPackage);
	} else {
	    return CloneEnvironment.copy(destinationOutermostPackage);
	}
    }

    /**
     * @param mdfObjects
     *            the MDFObjects to get the children for
     * @return the children (composite) of the objects. This will lead to a larger set, possibly without order, of
     *         MDFObjects that can be traversed.
     */
    public static Set<MDFObject> getChildrenRecursiveWithPathToParents(Collection<MDFObject> mdfObjects) {
	return getChildrenRecursiveWithPathToParents(mdfObjects, null);
    }

    /**
     * @param mdfObjects
     *            the MDFObjects to get the children for
     * @param filter
     * @return the children (composite) of the objects. This will lead to a larger set, possibly without order, of
     *         MDFObjects that can be traversed.
     */
    public static Set<MDFObject> getChildrenRecursiveWithPathToParents(Collection<MDFObject> mdfObjects,
	IAdditionalModelConstrain filter) {
	return getChildrenRecursiveWithPathToParents(mdfObjects, filter, true);
    }

    /**
     * @param mdfObjects
     *            the MDFObjects to get the children for
     * @param filter
     * @param addContainedChildrenIfMdfObjectWasConstrainedValid
     *            <code>true</code> if all children of an object should be included in the result if the object
     *            matched the filter.
     * @return the children (composite) of the objects. This will lead to a larger set, possibly without order, of
     *         MDFObjects that can be traversed.
     */
    public static Set<MDFObject> getChildrenRecursiveWithPathToParents(Collection<MDFObject> mdfObjects,
	IAdditionalModelConstrain filter, boolean addContainedChildrenIfMdfObjectWasConstrainedValid) {

	for (MDFObject mdfObject : mdfObjects) {
	    mdfObject.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(mdfObject);
	}

	Set<MDFObject> parentsAndChildren = new HashSet<MDFObject>();
	getChildrenRecursiveWithPathToParents(mdfObjects, filter, parentsAndChildren,
	    addContainedChildrenIfMdfObjectWasConstrainedValid);
	return parentsAndChildren;
    }

    /**
     * @param mdfObjects
     *            the MDFObjects to get the children for
     * @param filter
     * @param parentsAndChildren
     * @param addContainedChildrenIfMdfObjectWasConstrainedValid
     *            <code>true</code> if all children of an object should be included in the result if the object
     *            matched the filter.
     */
    private static void getChildrenRecursiveWithPathToParents(Collection<MDFObject> mdfObjects,
	IAdditionalModelConstrain filter, Set<MDFObject> parentsAndChildren,
	boolean addContainedChildrenIfMdfObjectWasConstrainedValid) {
	for (MDFObject mdfObject : mdfObjects) {
	    if (filter == null || filter.isConstrainActive(mdfObject)) {
		parentsAndChildren.add(mdfObject);
		MDFObject parent = mdfObject.refImmediateComposite();
		while (parent != null) {
		    parentsAndChildren.add(parent);
		    parent = parent.refImmediateComposite();
		}
		if (addContainedChildrenIfMdfObjectWasConstrainedValid) {
		    getAllChildrenRecursive(mdfObject, parentsAndChildren);
		    continue;
		}
	    }
	    getChildrenRecursiveWithPathToParents(mdfObject.mdfGetElementContents(), filter, parentsAndChildren,
		addContainedChildrenIfMdfObjectWasConstrainedValid);
	}
    }

    public static MDFRelationInfo getMdfRelationInfoSafe(MDFObject mdfObject, String relationID) {
	try {
	    return mdfObject.mdfGetClass().mdfGetRelationInfo(relationID);
	} catch (IllegalArgumentException e) {
	    return null;
	}
    }
    
    /**
     * @param mdfObject
     * @param relationID
     * @return <code>true</code> if <code>mdfObject</code> contains <code>relationID</code>, <code>false</code>
     *         otherwise.
     */
    public static boolean isRelationExisting(MDFObject mdfObject, String relationID) {
	try {
	    MDFRelationInfo relationInfo = mdfObject.mdfGetClass().mdfGetRelationInfo(relationID);
	    return relationInfo != null;
	} catch (IllegalArgumentException e) {
	    return false;
	}
    }

    /**
     * Removes all entries in <code>toDelete</code> from its composite parent. The entries in <code>toDelete</code> need
     * to have the same parent.
     */
    public static void deleteCompositeChildren(Collection<? extends MDFObject> toDelete, String relationID) {
	if (toDelete == null || toDelete.isEmpty()) {
	    return;
	}

	MDFObject next = toDelete.iterator().next();
	MDFObject parent = next.refImmediateComposite();

	deleteCompositeChildren(parent, toDelete, relationID);
    }

    /**
     * @param parent
     * @param toDelete
     * @param relationID
     */
    @SuppressWarnings("unchecked")
    public static void deleteCompositeChildren(MDFObject parent, Collection<? extends MDFObject> toDelete,
	String relationID) {
	if (toDelete == null || toDelete.isEmpty()) {
	    return;
	}

	if (parent != null) {
	    HashSet<? extends MDFObject> toDeleteSet = new HashSet<MDFObject>(toDelete);
	    Collection<MDFObject> children = (Collection<MDFObject>) parent.mdfGetValue(relationID);
	    Iterator<? extends MDFObject> iterator = children.iterator();
	    while (iterator.hasNext()) {
		MDFObject deltaElement = iterator.next();
		if (toDeleteSet.contains(deltaElement)) {
		    iterator.remove();
		}
	    }
	}

	for (MDFObject deltaElement : toDelete) {
	    deltaElement.mdfDeleteInContext();
	}
    }

    /**
     * @param mdfObject
     * @param attributeID
     * @return <code>true</code> if the given attribute is distributed-volatile, <code>false</code> otherwise.
     */
    public static boolean isDistributedVolatile(MDFObject mdfObject, String attributeID) {
	MDFClass mdfClass = mdfObject.mdfGetClass();
	return isDistributedVolatile(mdfClass, attributeID);
    }

    /**
     * @param mdfObjectClass
     * @param attributeID
     * @return <code>true</code> if the given attribute is distributed-volatile, <code>false</code> otherwise.
     */
    public static boolean isDistributedVolatile(MDFClass mdfObjectClass, String attributeID) {
	try {
	    MDFAttributeInfo mdfAttributeInfo = mdfObjectClass.mdfGetAttributeInfo(attributeID);
	    return mdfAttributeInfo.isDistributedVolatile();
	} catch (IllegalArgumentException e) {
	    return false;
	}
    }

    /**
     * @param outermostPackage
     * @return <code>model</code> with a complete deep clone including all components
     * @throws Exception
     */
    public static MDFOutermostPackage cloneModel(final MDFOutermostPackage outermostPackage) throws Exception {
	final MDFOutermostPackage targetOutermostPackage = createEmptyOutermostPackage(
	    outermostPackage.getBridge().getMetamodelIdentifier());

	final PipedOutputStream pipedOutputStream = new PipedOutputStream();
	// In die Outputstream wird von einem anderem Thread geschrieben -> THREAD!!!
	PipedInputStream pipedInputStream = new PipedInputStream(pipedOutputStream);
	new Thread(new Runnable() {
	    @Override
	    public void run() {
		try (final ObjectOutputStream oos = new ObjectOutputStream(pipedOutputStream)) {
		    ((IInternalMDFOutermostPackage) outermostPackage).writeModel(oos,
			new SerializationConfiguration());
		} catch (IOException e) {
		    Log.logException("Error writing model to output stream", e); //$NON-NLS-1$
		}
	    }
	}).start();

	((IInternalMDFOutermostPackage) targetOutermostPackage).readModel(new ObjectInputStream(pipedInputStream), null);

	return targetOutermostPackage;
    }

    /**
     * @param artifactsToClone
     * @param targetPackage
     * @param proxyBuilder
     * @return the cloned outermost package (either newly created or the given outermost package as target).
     * @throws Exception
     */
    public static MDFOutermostPackage clonePartialModel(Collection<? extends MDFObject> artifactsToClone,
	MDFOutermostPackage targetPackage, IMDFObjectProxyBuilder proxyBuilder) throws Exception {
	MDFOutermostPackage outermostPackage = artifactsToClone.iterator().next().mdfGetOutermostPackage();
	MDFOutermostPackage targetOutermostPackage = targetPackage;
	if (targetOutermostPackage == null) {
	    targetOutermostPackage = createEmptyOutermostPackage(
		outermostPackage.getBridge().getMetamodelIdentifier());
	}

	final Set<MDFObject> allChildren = getArtifactsForCloning(artifactsToClone);

	// the model is written completely to ByteArrayOutputStream byteArrayOutputStream first,
	// and then read back from a ByteArrayInputStream created from its contents
	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

	try (MDFAutoCloseable ac = ((IInternalMDFOutermostPackage) targetOutermostPackage).execWithIsMerging()) {
	    try (MDFAutoCloseable ac1 = ((IInternalMDFOutermostPackage) targetOutermostPackage)
		.execWithDisabledFlushingRichTexts()) {
		writeCloneModel(outermostPackage, byteArrayOutputStream, allChildren);
		// ByteArrayOutputStream is passed into ByteArrayInputStream
		// from now on modifying byteArrayOutputStream has no effect,
		// because ByteArrayOutputStream.toByteArray creates a copy of its internal buffer
		ByteArrayInputStream bais = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		readCloneModel(proxyBuilder, targetOutermostPackage, bais);
	    }
	}
	return targetOutermostPackage;
    }

    /**
     * @param artifactsToClone
     * @param targetOutermostPackage
     * @param proxyBuilder
     * @return the cloned outermost package (either newly created or the given outermost package as target).
     * @throws Exception
     */
    public static MDFOutermostPackage clonePartialModelAsync(final Collection<? extends MDFObject> artifactsToClone,
	MDFOutermostPackage targetOutermostPackage, final IMDFObjectProxyBuilder proxyBuilder) throws Exception {
	final MDFOutermostPackage outermostPackage = artifactsToClone.iterator().next().mdfGetOutermostPackage();

	MDFOutermostPackage targetOutermostPackageIntern = targetOutermostPackage;
	if (targetOutermostPackageIntern == null) {
	    targetOutermostPackageIntern = createEmptyOutermostPackage(
		outermostPackage.getBridge().getMetamodelIdentifier());
	}
	final PipedOutputStream pipedOutputStream = new PipedOutputStream();
	final PipedInputStream pipedInputStream = new PipedInputStream(pipedOutputStream);

	final Set<MDFObject> allChildren = getArtifactsForCloning(artifactsToClone);
	try (MDFAutoCloseable ac = ((IInternalMDFOutermostPackage) targetOutermostPackageIntern).execWithIsMerging()) {
	    new Thread(new Runnable() {
		@Override
		public void run() {
		    try {
			writeCloneModel(outermostPackage, pipedOutputStream, allChildren);
		    } catch (IOException e) {
			Log.logException("", e); //$NON-NLS-1$
		    }
		}
	    }).start();
	    readCloneModel(proxyBuilder, targetOutermostPackageIntern, pipedInputStream);
	}

	return targetOutermostPackageIntern;
    }

    /**
     * @param artifactsToClone
     * @return the given artifacts together with all their children
     */
    private static Set<MDFObject> getArtifactsForCloning(Collection<? extends MDFObject> artifactsToClone) {
	final Set<MDFObject> allChildren = new HashSet<MDFObject>();
	for (MDFObject artifact : artifactsToClone) {
	    allChildren.addAll(getAllChildrenRecursive(artifact));
	    allChildren.add(artifact);
	}
	return allChildren;
    }

    /**
     * @param outermostPackage
     * @param os
     * @param allChildren
     * @throws IOException
     */
    private static void writeCloneModel(final MDFOutermostPackage outermostPackage, OutputStream os,
	final Set<MDFObject> allChildren) throws IOException {
	try (ObjectOutputStream oos = new ObjectOutputStream(os)) {
	    final SerializationConfiguration serializationEnvironment = new SerializationConfiguration();
	    serializationEnvironment.setSerializeProxies(false); // proxies are not serialized
	    serializationEnvironment.setArtifactsToSave(allChildren);
	    serializationEnvironment.setReducedMode(true);
	    serializationEnvironment.setProxyTypeProvider(artifact -> 4);

	    ((IInternalMDFOutermostPackage) outermostPackage).writeModel(oos, serializationEnvironment);
	}
    }

    /**
     * @param proxyBuilder
     * @param targetOutermostPackage
     * @param is
     */
    private static void readCloneModel(IMDFObjectProxyBuilder proxyBuilder,
	MDFOutermostPackage targetOutermostPackage, InputStream is) {
	SerializationConfiguration serializationEnvironment = new SerializationConfiguration();
	serializationEnvironment.setProxyCreator(proxyBuilder);
	serializationEnvironment.setGenerateProxiesForMissingArtifacts(true);
	IInternalMDFOutermostPackage targetOutermostPackageInternal = (IInternalMDFOutermostPackage) targetOutermostPackage;

	try (ObjectInputStream objectInputStream = new ObjectInputStream(is);) {
	    targetOutermostPackageInternal.operationStarted();
	    targetOutermostPackageInternal.readModel(objectInputStream, null, serializationEnvironment,
		ProgressMonitorRegistry.NULL_PROGRESS_MONITOR);
	} catch (IOException | ClassNotFoundException | MDFIncorrectSerializationException | RuntimeException e) {
	    Log.logException("", e);
	} finally {
	    targetOutermostPackageInternal.operationFinished();
	}
    }
    
    /**
     * @param metamodelIdentifier
     * @return a new outermost package of the given metamodel without contents
     */
    public static MDFOutermostPackage createEmptyOutermostPackage(IMetamodelIdentifier metamodelIdentifier) {
	try (IShortTermedServiceUse<IBridgeFactory> bridgeFactoryUse = new MandatoryOSGiServiceUse<>(
		MDFObjectUtil.class,
		IBridgeFactory.class)) {
	    IModelBridge<?, ?, ?, ?> bridge = bridgeFactoryUse.getService().createWithNoContents(metamodelIdentifier);
	    MDFOutermostPackage newOutermostPackage = (IInternalMDFOutermostPackage) bridge.getGenericExtend();
	    return newOutermostPackage;
	}
    }

    /**
     * @param outermostPackage
     * @param xmiids
     * @return the found MDFObjects; XMI-IDs without an element are skipped
     */
    public static Collection<MDFObject> getMDFObjectsForXMIIDs(MDFOutermostPackage outermostPackage, Set<String> xmiids) {
	Collection<MDFObject> result = new HashSet<MDFObject>(xmiids.size());

	for (String xmiid : xmiids) {
	    MDFObject mdfObject = outermostPackage.getElementByXmiId(xmiid);
	    if (mdfObject == null) {
		continue;
	    }
	    result.add(mdfObject);
	}

	return result;
    }

    /**
     * @param object
     * @param attributeID
     * @return <code>true</code> if <code>object</code> has the attribute <code>attributeID</code> and its value can
     *         be not set, otherwise <code>false</code>.
     */
    public static boolean attributeOfObjectSupportsNonSetState(MDFObject object, String attributeID) {
	MDFObject representedObject = object;
	if (representedObject != null) {
	    MDFAttributeInfo mdfAttributeInfo = null;
	    try {
		mdfAttributeInfo = representedObject.mdfGetClass().mdfGetAttributeInfo(attributeID);
	    } catch (IllegalArgumentException ex) {
	    }

	    if (mdfAttributeInfo != null) {
		return representedObject.mdfCanValueBeNotSet(attributeID);
	    }
	}

	return false;
    }

    /**
     * @param mdfObject
     * @param attributeName
     * @param newValue
     * @return <code>true</code> if <code>newValue</code> does not differ from the initial value of attribute
     *         <code>attributeName</code> of <code>mdfObject</code>
     */
    public static boolean isInitialAttributeValue(MDFObject mdfObject, String attributeName, Object newValue) {
	boolean isIntializationValue = false;
	Object initialValue = mdfObject.mdfGetInitialValue(attributeName);
	if (initialValue == null && "".equals(newValue)) { //$NON-NLS-1$
	    // Special Case: an empty string counts as initialization value if the initial value is null.
	    isIntializationValue = true;
	} else
	    if (Objects.equals(newValue, initialValue)) {
		isIntializationValue = true;
	    }
	return isIntializationValue;
    }
    
    /**
     * @param candidates
     * @return the {@link MDFOutermostPackage} of the first of the given <code>candidates</code> or <code>null</code>
     * if <code>candidates</code> is empty.
     */
    public static MDFOutermostPackage getOutermostPackage(Collection<MDFObject> candidates) {
	if (candidates.isEmpty()) {
	    return null;
	}
	MDFOutermostPackage ops = candidates.iterator().next().mdfGetOutermostPackage();
	return ops;
    }
    
    /**
     * @param object
     * @return <code>true</code> if <code>object</code> is not <code>null</code> and not marked as removed.
     */
    public static boolean isPresent(MDFObject object) {
	if (object != null && !object.mdfIsRemoved()) {
	    return true;
	}

	return false;
    }
    
    /**
     * Logs an error message if a certain object is not at its place to be.
     *
     * @param index
     *            the index of the object or a negative value if it is not present
     * @param relationSourceObject
     * @param objectToReplace
     * @param relationID
     */
    private static void logMissingArtifactInListIfNecessary(int index, MDFObject relationSourceObject,
	MDFObject objectToReplace, String relationID) {
	if (index >= 0) {
	    return;
	}

	String deletedObject = Messages.getString("MDFObjectUtil.deletedArtifact"); //$NON-NLS-1$
	String relationSourceUUID = !isPresent(relationSourceObject) ? deletedObject
	    : relationSourceObject.getUUID();
	String relationSourceXMIID = !isPresent(relationSourceObject) ? deletedObject
	    : relationSourceObject.getXMIID();
	String objectToReplaceUUID = !isPresent(objectToReplace) ? deletedObject : objectToReplace.getUUID();
	String objectToReplaceXMIID = !isPresent(objectToReplace) ? deletedObject : objectToReplace.getXMIID();

	String msg = Messages.getString("MDFObjectUtil.missingArtifactInRelation", relationSourceUUID, //$NON-NLS-1$
	    relationSourceXMIID, objectToReplaceUUID, objectToReplaceXMIID, relationID);
	Log.errorMessage(msg);
	ModelUtil.checkModelIntegrity(relationSourceObject.mdfGetOutermostPackage());
    }
    
    public static void traceMdfObjects(String headInfo, Collection<?> costlyChildren) {
	System.out.println("Trace-MDF-Objects - " + headInfo + costlyChildren.size()); //$NON-NLS-1$
	List<String> elements = new ArrayList<>();
	for (Object o : costlyChildren) {
	    if (o instanceof MDFObject) {
		MDFObject child = (MDFObject) o;
		String name = child.refGetType() + " " + child.toString(); //$NON-NLS-1$
		elements.add(name);
	    }
	}
	Collections.sort(elements);
	for (String string : elements) {
	    System.out.println("- " + string);
	}
    }

  /**
   * Rethrows the given throwable unchanged, without wrapping it and without having to declare it
   * (the "sneaky throw" idiom). Declared to return a {@link RuntimeException} so that callers can
   * write {@code throw rethrow$(t);} to make the compiler see the end of the control flow.
   *
   * @param t the throwable to rethrow
   * @return never returns normally
   * @throws T always: {@code t} itself
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(final Throwable t) throws T {
    throw (T) t;
  }

}
