package com.elredor.generalStore.utilities.mofmodel;

import aquintos.core.mm.container.MContainer;
import aquintos.core.mm.container.MContainerInstance;
import aquintos.core.mm.container.MContainerType;
import aquintos.log.Log;
import aquintos.utilities.caching.TempCacheRegistry;
import aquintos.utilities.collections.Ref;
import aquintos.utilities.concurrent.ICallable;
import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDParser;
import aquintos.uuid.UUIDFactory;
import com.elredor.generalStore.model.IModelBridge;
import com.vector.annotations.obfuscation.Keep;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.Classifier;
import javax.jmi.model.Reference;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.ext.SimpleDate;
import ru.novosoft.mdf.impl.MDFReference;
import ru.novosoft.mdf.impl.MDFReferenceIteratorKind;
import ru.novosoft.mdf.impl.MDFRichText;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.InternalMDFObject;

/**
 * Helpers for updating, checking and converting MDF objects, UUIDs, containers and dates.
 */
@Keep
public class MDFObjectUtil {

  private static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");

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

    final Object attValueMDF = ((IInternalMDFOutermostPackage) outermostPackage).runAuthorityManagementDisabled((ICallable<Object>) () -> objectToBeUpdated.refGetValue(attributeName));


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
          objectToBeUpdated.mdfSetValue(attributeName, attributeValue != null ? Double.valueOf(attributeValue) : (double) 0.0);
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
}
