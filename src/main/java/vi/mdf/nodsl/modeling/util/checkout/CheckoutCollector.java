/*
 * Collects the full set of model objects that must be checked out along with a requested set. The
 * public entry point runs the collection with the scope disabled. Each round expands the request
 * to children when asked, then to reuses, then up the containment chain to the nearest checked-out
 * parent. It then repeats for any instance-of or required objects not yet collected. A second,
 * visited-set based variant follows parent paths and reuses directly, and its public wrapper keeps
 * only container roots.
 */
package vi.mdf.nodsl.modeling.util.checkout;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.container.MDFContainerUtil;

public class CheckoutCollector
{
  public static Collection<MDFObject> collectNeededObjectsForCheckout(
    Collection<? extends MDFObject> initialObjectsToCheckOut,
    boolean checkoutWithChildren)
  {
    // An empty request returns an immutable empty list rather than a new set, so callers must not
    // add to the result in that case.
    if (initialObjectsToCheckOut.isEmpty())
    {
      return Collections.emptyList();
    }
    Collection<MDFObject> allArtifactsToCheckout = new HashSet<>();
    // The scope handler is taken from the first object's outermost package, so all requested
    // objects are assumed to share that package; try-with-resources restores the scope even if
    // collection throws.
    try (MDFAutoCloseable ac = initialObjectsToCheckOut.iterator().next().mdfGetOutermostPackage().getMdfScopeHandler().execWithDisabledScope())
    {
      internalCollectNeededObjectsForCheckout(initialObjectsToCheckOut, checkoutWithChildren, allArtifactsToCheckout);
    }
    return allArtifactsToCheckout;
  }

  /**
   * Accumulates into allArtifactsToCheckout across recursive rounds. Later rounds always pass
   * checkoutWithChildren as false, so children are expanded only for the original request.
   * Recursion ends in the first round that finds no instance-of or required object outside the
   * accumulator.
   */
  private static void internalCollectNeededObjectsForCheckout(
    Collection<? extends MDFObject> initialObjectsToCheckOut, boolean checkoutWithChildren,
    Collection<MDFObject> allArtifactsToCheckout)
  {
    // Calculate leaf elements that will be checked out
    Collection<MDFObject> calculatedLeafElements = getJustLeafElements(initialObjectsToCheckOut, checkoutWithChildren);
    // Reuses müssen bis zum ersten Parent, der ausgeCheckt werden soll/muss, mit ausgeCheckt werden.
    Collection<MDFObject> withReuses = getReusesToCheckout(calculatedLeafElements);
    // Alle Parents gefunden, bis ein Objekt gefunden wird, wo schon ein ausgecheckter parent ist
    Collection<MDFObject> withCheckedInParents = findPathToCheckedOutParent(withReuses);

    allArtifactsToCheckout.addAll(withCheckedInParents);

    // Alle Instanzen sammeln
    Collection<MDFObject> allInstanceOfAndRequiresCheckIn = getAllInstanceOfAndRequiresCheckin(withCheckedInParents);
    // Alle bereits gecheckten Instanzen rausschmeissen
    allInstanceOfAndRequiresCheckIn.removeAll(allArtifactsToCheckout);

    // Wenn keine zusätzlichen Instanzen gefunden: fertig, sonst rekursiv weitersuchen:
    if (allInstanceOfAndRequiresCheckIn.isEmpty())
    {
      return;
    }

    internalCollectNeededObjectsForCheckout(allInstanceOfAndRequiresCheckIn, false, allArtifactsToCheckout);
  }

  /**
   * Without children, the input is copied as is. With children, each object plus all its recursive
   * children goes through CheckoutUtil.collectVersionedArtifacts, whose result replaces the set.
   */
  private static Collection<MDFObject> getJustLeafElements(Collection<? extends MDFObject> initialObjectsToCheckOut,
    boolean checkoutWithChildren)
  {
    Collection<MDFObject> retVal = new HashSet<>();
    if (!checkoutWithChildren)
    {
      // Just add all initial objectsToCheckout, already contains leaf elements
      retVal.addAll(initialObjectsToCheckOut);
    }
    else
    {
      for (MDFObject mdfObject : initialObjectsToCheckOut)
      {
        Collection<MDFObject> allChildren = new HashSet<>();
        retVal.add(mdfObject);
        MDFObjectUtil.getAllChildrenRecursive(mdfObject, allChildren);
        retVal.addAll(allChildren);
      }
      retVal = CheckoutUtil.collectVersionedArtifacts(retVal);
    }
    return retVal;
  }

  /**
   * Unions MDFContainerUtil.collectReusesToSync over every element, so duplicates shared between
   * elements collapse in the set.
   */
  private static Collection<MDFObject> getReusesToCheckout(Collection<MDFObject> calculatedLeafElements)
  {
    Collection<MDFObject> retVal = new HashSet<>();
    for (MDFObject oneArtifactToCheckout : calculatedLeafElements)
    {
      Collection<MDFObject> reuses = MDFContainerUtil.collectReusesToSync(oneArtifactToCheckout);
      retVal.addAll(reuses);
    }
    return retVal;
  }

  /**
   * Unions the parent path of each object, so a common ancestor on several paths appears once.
   */
  private static Collection<MDFObject> findPathToCheckedOutParent(Collection<MDFObject> withReuses)
  {
    Collection<MDFObject> withCheckedInParents = new HashSet<>();
    for (MDFObject mdfObject : withReuses)
    {
      List<MDFObject> allCheckedInParents = CheckoutUtil.findPathToCheckedOutParent(mdfObject);
      withCheckedInParents.addAll(allCheckedInParents);
    }
    return withCheckedInParents;
  }

  private static Collection<MDFObject> getAllInstanceOfAndRequiresCheckin(Collection<MDFObject> withCheckedInParents)
  {
    Collection<MDFObject> allInstanceOfAndRequiresCheckIn = new HashSet<>();
    for (MDFObject mdfObject : withCheckedInParents)
    {
      Set<MDFObject> instanceOfAndRequired = MDFObjectUtil.collectInstanceOfOrRequiredCheckout(mdfObject);
      if (instanceOfAndRequired.size() == 0)
      {
        continue;
      }

      allInstanceOfAndRequiresCheckIn.addAll(instanceOfAndRequired);
    }
    return allInstanceOfAndRequiresCheckIn;
  }

  /**
   * Runs the visited-set collection with a fresh set, then removes in place every object that is
   * not an MDFContainer root. The returned set is therefore what gets checked out at container
   * level.
   */
  public static Collection<MDFObject> _collectNeededObjectsForCheckout(Collection<? extends MDFObject> objectsToCheckOut, boolean checkoutWithChildren)
  {
    Collection<MDFObject> objectsForCheckout = internalCollectNeededObjectsForCheckout(objectsToCheckOut, checkoutWithChildren, new HashSet<MDFObject>());
    // remove unallowed objects
    for (Iterator<MDFObject> iterator = objectsForCheckout.iterator(); iterator.hasNext();)
    {
      MDFObject parentOfNewObject = iterator.next();
      // Remove all children, but not MDFContainer
      if (!parentOfNewObject.mdfIsMDFContainerRoot())
      {
        iterator.remove();
      }
    }
    return objectsForCheckout;
  }

  /**
   * Collects the needed {@link MDFObject}s that need to be checked out for the currently selected artifacts to check
   * out.
   * 
   * @return the objects needed for checkout
   */
  private static Collection<MDFObject> internalCollectNeededObjectsForCheckout(
    Collection<? extends MDFObject> objectsToCheckOut,
    boolean checkoutWithChildren, Set<MDFObject> visited)
  {
    // The visited set is shared by this call and all its recursive calls. An object is skipped
    // once it has been handled, which also stops cycles between instance-of relations.
    Set<MDFObject> allArtifactsToCheckout = new HashSet<>();
    for (Iterator<? extends MDFObject> iterator = objectsToCheckOut.iterator(); iterator.hasNext();)
    {
      MDFObject selectedArtifactToCheckout = iterator.next();

      // Skip objects already visited
      if (visited.contains(selectedArtifactToCheckout))
      {
        continue;
      }
      // Collect all parents
      collectParentsAndReuses(allArtifactsToCheckout, selectedArtifactToCheckout, checkoutWithChildren, visited);
    }

    Collection<MDFObject> additionalObjectsForCheckout = new HashSet<>();
    // Each collected artifact's instance-of or required objects are collected recursively without
    // children, and the results are merged after the loop so allArtifactsToCheckout is not changed
    // while it is iterated.
    for (MDFObject artifactToCheckout : allArtifactsToCheckout)
    {
      // Collect all the instances of the artifact
      Set<MDFObject> instanceOfAndRequired = MDFObjectUtil.collectInstanceOfOrRequiredCheckout(artifactToCheckout);

      // Collect those needed objects for checkout
      additionalObjectsForCheckout.addAll(internalCollectNeededObjectsForCheckout(instanceOfAndRequired, false, visited));
    }

    allArtifactsToCheckout.addAll(additionalObjectsForCheckout);
    return allArtifactsToCheckout;
  }

  protected static void collectParentsAndReuses(Set<MDFObject> allArtifactsToCheckout,
    MDFObject selectedArtifactToCheckout, boolean checkoutWithChildren, Set<MDFObject> visited)
  {
    // The path runs top-down, from the highest ancestor that is not checked out to the selected
    // artifact itself, so the last element is always the selected artifact.
    List<MDFObject> pathToCheckedOutParent = findPathToCheckedOutParent(selectedArtifactToCheckout);
    boolean firstIteration = true;
    for (Iterator<MDFObject> iterator = pathToCheckedOutParent.iterator(); iterator.hasNext();)
    {
      try
      {
        MDFObject artifactOnPath = iterator.next();
        // An artifact already collected or visited is skipped, but the finally block still clears
        // firstIteration.
        if ((allArtifactsToCheckout.contains(artifactOnPath)) || visited.contains(artifactOnPath))
        {
          continue;
        }

        // Collect all reuses of the artifact
        Set<MDFObject> reusesOfArtifactOnPath = MDFObjectUtil.getReUsesOfObject(artifactOnPath, true, true);
        // Check each reuse
        for (MDFObject possibleArtifactToCheckout : reusesOfArtifactOnPath)
        {
          // An artifact is marked visited only when it has at least one reuse, because the mark
          // happens inside this loop.
          visited.add(artifactOnPath);
          // The Artifact already exists in the list of artifacts that will lead to the new selected one
          if (firstIteration || allArtifactsToCheckout.contains(possibleArtifactToCheckout.refImmediateComposite()))
          {
            allArtifactsToCheckout.add(possibleArtifactToCheckout);
            // No further element means this is the selected artifact itself, and only its reuses
            // get their whole subtree added when children are requested.
            if (!iterator.hasNext() && checkoutWithChildren)
            {
              MDFObjectUtil.getAllChildrenRecursive(possibleArtifactToCheckout, allArtifactsToCheckout);
            }

          }
        }
      }
      finally
      {
        firstIteration = false;
      }
    }
  }

  /**
   * Walks up refImmediateComposite, inserting at the front, and stops before the first checked-out
   * ancestor or after the root. Example: C inside B inside A, with only A checked out, gives [B,
   * C]. The start object is always included, even when it is itself checked out.
   */
  private static List<MDFObject> findPathToCheckedOutParent(MDFObject selectedArtifactToCheckout)
  {
    List<MDFObject> result = new ArrayList<>();
    MDFObject parent = selectedArtifactToCheckout;
    do
    {
      result.add(0, parent);
      parent = parent.refImmediateComposite();

    } while (parent != null && !parent.isCheckedout());
    return result;
  }
}
