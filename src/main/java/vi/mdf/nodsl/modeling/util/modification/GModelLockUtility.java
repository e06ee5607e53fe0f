package vi.mdf.nodsl.modeling.util.modification;

import com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility;
import com.elredor.generalStore.utilities.mofmodel.MDFAccessUtility.Lock;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Gathers the model elements that must be locked before a modification. It does not acquire any
 * locks itself.
 */
public class GModelLockUtility {

  /**
   * @param objects
   * @return List with all Elements that could be checked out
   */
  public static List<RefObject> addElementsAndImmediateCompositeToLockList(final Collection<RefObject> objects) {
    // The HashSet keeps each element once, and the returned list follows the set's order, not the
    // input order.
    Collection<MDFObject> elementsToLock = new HashSet<MDFObject>();

    for (RefObject element : objects) {
      // Only existing, persisted elements that the current user has not yet locked are added.
      if (isNotLocked(element)) {
        if (!elementsToLock.contains(element)) {
          elementsToLock.add((MDFObject) element);
        }
      }

      // The parent is checked even when the element itself was skipped. Every input must be an
      // MDFObject, or the cast fails.
      addImmediateCompositeToLockList(elementsToLock, (MDFObject) element);
    }
    return new ArrayList<RefObject>(elementsToLock);
  }

  /**
   * Unlike the three-argument overload, this also adds each element's immediate composite. The
   * shared-lock candidates are gathered but not returned.
   */
  @Deprecated
  public static List<RefObject> fillElementsForDeleteOperationToLockList(final Collection<MDFObject> objectsToDelete){
    Collection<MDFObject> elementsToLock = new HashSet<MDFObject>();
    Collection<MDFObject> elementsToSharedLock = new HashSet<MDFObject>();

    for (RefObject element : objectsToDelete) {
      if (isNotLocked(element)) {
        if (!elementsToLock.contains(element)) {
          elementsToLock.add((MDFObject) element);
        }
      }

      addImmediateCompositeToLockList(elementsToLock, (MDFObject) element);
      addStarStartRelationsToLockList(elementsToLock, elementsToSharedLock, (MDFObject) element, true);

    }
    return new ArrayList<RefObject>(elementsToLock);
  }


  /**
   * Fills collections supplied by the caller. Referenced elements are added without a contains
   * check, so pass sets to avoid duplicates. Immediate composites are not added.
   */
  public static void fillElementsForDeleteOperationToLockList(final Collection<MDFObject> objectsToDelete, Collection<MDFObject> elementsToLock, Collection<MDFObject> elementsToSharedLock){

    for (MDFObject element : objectsToDelete) {
      if (isNotLocked(element)) {
        if (!elementsToLock.contains(element)) {
          elementsToLock.add(element);
        }
      }

      addStarStartRelationsToLockList(elementsToLock, elementsToSharedLock, element, true);
    }

  }

  /**
   *
   * Fill list of elements to check out with all relations which would be delete or disconnect with startObjectToBeRemoved
   *
   * @param theStartObject
   *          The Element which would be remove from a model
   * @param elementsToLock
   *          The List of lockable Element
   * @param elementsToSharedLock
   *          The List of Shared lockable Element
   */
  private static void addStarStartRelationsToLockList(final Collection<MDFObject> elementsToLock,
      final Collection<MDFObject> elementsToSharedLock, final MDFObject theStartObject,
      final boolean startObjectToBeRemoved) {

    // A null or already removed start object contributes nothing.
    if (theStartObject == null || theStartObject.refIsRemoved()) {
      return;
    }
    MDFObject current = theStartObject;

    MDFObject ref = null;

    // Values are either a single related object or, for multi-roles, a collection. Null values are
    // skipped, and keys must be Strings.
    Map<?, ?> references = new HashMap<Object, Object>();
    current.mdfGetReferences(references);

    for (Object referenceEntry : references.entrySet()) {
      Entry<?, ?> entry = (Map.Entry<?, ?>) referenceEntry;
      // "eigentliche" Referenz
      Object o = entry.getValue();

      if (o != null) {
        // Lock detection expects the shortened role name, not the full key.
        String rolename = MDFObjectUtil.shortenName((String) entry.getKey());

        if (o instanceof MDFObject) {
          ref = (MDFObject) o;
          EnumSet<Lock> necessaryLocks = MDFAccessUtility.detectAllNecessaryLocks(current, ref, rolename);
          // TARGET takes precedence, so an element needing both goes only into the exclusive lock
          // set.
          if (necessaryLocks.contains(Lock.TARGET)) {
            elementsToLock.add(ref);
          } else if (necessaryLocks.contains(Lock.TARGET_SHARED)) {
            elementsToSharedLock.add(ref);
          }
        } else if (o instanceof java.util.Collection) {
          // MultiRole
          for (Object multiRoleRelatedObject : (Collection) o) {
            // Every entry of a multi-role collection must be an MDFObject, or the cast fails.
            ref = (MDFObject) multiRoleRelatedObject;
            EnumSet<Lock> necessaryLocks = MDFAccessUtility.detectAllNecessaryLocks(current, ref, rolename);
            if (necessaryLocks.contains(Lock.TARGET)) {
              elementsToLock.add(ref);
            } else if (necessaryLocks.contains(Lock.TARGET_SHARED)) {
              elementsToSharedLock.add(ref);
            }
          }
        }
      }
    }
  }

  /**
   * @param elementsToCheckOut
   * @param element
   */
  private static void addImmediateCompositeToLockList(Collection<MDFObject> elementsToCheckOut, MDFObject element) {
    // Only the direct parent is added, not further ancestors. A top-level element has no parent
    // and adds nothing.
    MDFObject parent = element.refImmediateComposite();
    if (parent != null && isNotLocked(parent)) {
      if (!elementsToCheckOut.contains((parent))) {
        elementsToCheckOut.add(parent);
      }
    }
  }

  /**
   * True only for an existing, already persisted element that the current user has not locked.
   * Removed and new objects return false, and a lock held by another user still returns true.
   */
  public static boolean isNotLocked(final RefObject element) {
    if (element.refIsRemoved() || element.refIsNewObject()) {
      return false;
    }
    if (!element.refIsLockedByCurrentUser()) {
      return true;
    }
    return false;
  }

  /**
   * Liefert analog der Locking Strategie der {@link ModelElement} und
   * {@link MDFModelElementAssociation} Klasse die Elemente die zur Verknüpfung einer Source mit
   * einem Target sowie der rolename entsperrt oder gesperrt werden müssen. Dies gilt nur für Start
   * - * {@link ModelElement} zu Star - * {@link ModelElement}. Bei den übrigen Verknüpfungen ist
   * die Implementierung unklar. <strong>Warning:</strong> Es wird nicht geprüft ob die Objekte
   * bereits per Checkin eingecheckt oder selbst gesperrt sind! Man sollte geeignete Legacy-Klassen
   * verwenden um überflüssige Es gelten die Regeln (fest kodiert):
   * <ul>
   * <li>SharedObjects ohne Target werden niemals gelockt</li>
   * <li>{@link ModelElement}s sperren immer die source</li>
   * <li>Einige Modellelemente sollten immer ent/gesperrt werden zusammengesetzt bzw. nicht
   * immer</li>
   * </ul>
   * </p>
   * @param source
   *          die Seite, auf der {@link RoleInfo#getRolename()} gesetzt ist. Im Falle einer
   *          Kompositon das Objekt, welches die Rolle spielt (also welches auf die Komponente
   *          verweist)
   * @param roleName
   *          {@link RoleInfo#getRolename()}, welcher direkt auf dem "source"-Objekt aufgerufen
   *          werden soll
   * @return eine Liste derjenigen Modellelemente, welche zum Ausführen der Aktion entsprechend
   *         (komplett) gelockt sein müssen
   */
  public static List<RefObject> getObjectsToLock(final MDFObject source, final String roleName) {

    // An empty target list selects the role-only lock detection.
    final List<MDFObject> targetObjects = new ArrayList<MDFObject>();

    return getObjectsToLock(source, targetObjects, roleName);
  }

  /**
   * Liefert analog der Locking Strategie der {@link ModelElement} und
   * {@link MDFModelElementAssociation} Klasse die Elemente die zur Verknüpfung einer Source mit
   * einem Target sowie der rolename entsperrt oder gesperrt werden müssen. Dies gilt nur für Start
   * - * {@link ModelElement} zu Star - * {@link ModelElement}. Bei den übrigen Verknüpfungen ist
   * die Implementierung unklar. <strong>Warning:</strong> Es wird nicht geprüft ob die Objekte
   * bereits per Checkin eingecheckt oder selbst gesperrt sind! Man sollte geeignete Legacy-Klassen
   * verwenden um überflüssige Es gelten die Regeln (fest kodiert):
   * <ul>
   * <li>SharedObjects ohne Target werden niemals gelockt</li>
   * <li>{@link ModelElement}s sperren immer die source</li>
   * <li>Einige Modellelemente sollten immer ent/gesperrt werden zusammengesetzt bzw. nicht
   * immer</li>
   * </ul>
   * </p>
   * @param source
   *          die Seite, auf der {@link RoleInfo#getRolename()} gesetzt ist. Im Falle einer
   *          Kompositon das Objekt, welches die Rolle spielt (also welches auf die Komponente
   *          verweist)
   * @param targetObject
   *          das "Partner"-Objekt, auf welches die Rolle in {@link RoleInfo#getRolename()} zeigt.
   *          Im Fall einer Komposition das zusammengesetzte Objekt
   * @param roleName
   *          {@link RoleInfo#getRolename()}, welcher direkt auf dem "source"-Objekt aufgerufen
   *          werden soll
   * @return eine Liste derjenigen Modellelemente, welche zum Ausführen der Aktion entsprechend
   *         (komplett) gelockt sein müssen
   */
  public static List<RefObject> getObjectsToLock(final MDFObject source, final MDFObject targetObject,
      final String roleName) {
    final List<MDFObject> targetObjects = new ArrayList<MDFObject>();
    // A null target is treated like no target.
    if (targetObject != null) {
      targetObjects.add(targetObject);
    }

    return getObjectsToLock(source, targetObjects, roleName);
  }

  /**
   * Liefert analog der Locking Strategie der {@link ModelElement} und
   * {@link MDFModelElementAssociation} Klasse die Elemente die zur Verknüpfung einer Source mit
   * einem Target sowie der rolename entsperrt oder gesperrt werden müssen. Dies gilt nur für Start
   * - * {@link ModelElement} zu Star - * {@link ModelElement}. Bei den übrigen Verknüpfungen ist
   * die Implementierung unklar. <strong>Warning:</strong> Es wird nicht geprüft ob die Objekte
   * bereits per Checkin eingecheckt oder selbst gesperrt sind! Man sollte geeignete Legacy-Klassen
   * verwenden um überflüssige Es gelten die Regeln (fest kodiert):
   * <ul>
   * <li>SharedObjects ohne Target werden niemals gelockt</li>
   * <li>{@link ModelElement}s sperren immer die source</li>
   * <li>Einige Modellelemente sollten immer ent/gesperrt werden zusammengesetzt bzw. nicht
   * immer</li>
   * </ul>
   * </p>
   * @param source
   *          die Seite, auf der {@link RoleInfo#getRolename()} gesetzt ist. Im Falle einer
   *          Kompositon das Objekt, welches die Rolle spielt (also welches auf die Komponente
   *          verweist)
   * @param targetObjects
   *          die "Partner"-Objekte, auf welche die Rolle in {@link RoleInfo#getRolename()} zeigt.
   *          Für die Ermittlung der Sperren wird nur das erste Objekt herangezogen
   * @param roleName
   *          {@link RoleInfo#getRolename()}, welcher direkt auf dem "source"-Objekt aufgerufen
   *          werden soll
   * @return eine Liste derjenigen Modellelemente, welche zum Ausführen der Aktion entsprechend
   *         (komplett) gelockt sein müssen
   */
  public static List<RefObject> getObjectsToLock(final MDFObject source, final List<MDFObject> targetObjects,
      final String roleName) {
    final List<RefObject> objectsToLock = new ArrayList<RefObject>();

    EnumSet<Lock> necessaryLocks;
    // Only the first target decides which locks are needed.
    if (!targetObjects.isEmpty()) {
      necessaryLocks = MDFAccessUtility.detectAllNecessaryLocks(source, targetObjects.get(0), roleName);
    } else {
      necessaryLocks = MDFAccessUtility.detectAllNecessaryLocks(source, roleName);
    }

    // The result may be empty when neither SOURCE nor TARGET is required.
    if (necessaryLocks.contains(Lock.SOURCE)) {
      objectsToLock.add(source);
    }

    if (necessaryLocks.contains(Lock.TARGET)) {
      // If TARGET is required, all targets are added, although only the first was examined.
      objectsToLock.addAll(targetObjects);
    }

    return objectsToLock;
  }

}
