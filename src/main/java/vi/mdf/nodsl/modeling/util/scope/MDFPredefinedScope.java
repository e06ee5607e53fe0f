/*
 * Implements a scope whose persistent content comes from an IScopeDefinition and its nested
 * sub-scope definitions, while only temporary roots are kept in memory. getScopeElements expands
 * the definition tree into roots built from each definition's filtered artifact XMI IDs, and
 * getTemporaryScopeElements returns the separately held temporary set. updateScope swaps in a new
 * definition by diffing artifact XMI IDs, loading the added ones and removing the dropped ones
 * through the inherited addToScope and removeFromScope. During that swap the previous definition
 * is kept in _oldScopeDefinition so getOldScopeRoots can still report it, and a finally block
 * clears it.
 */
package vi.mdf.nodsl.modeling.util.scope;

import aquintos.mdf.scope.IMDFClientScopeHandler;
import aquintos.mdf.scope.IMDFPredefinedScope;
import aquintos.mdf.scope.IScopeDefinition;
import aquintos.mdf.scope.MDFScopeRoot;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;

/**
 * Predefined scope implementation being only able to handle temporary MDFObjects in the scope.
 */
public class MDFPredefinedScope extends AbstractMDFScope implements IMDFPredefinedScope
{

  /**
   * Roots added at runtime apart from the definition; only roots reporting isTemporary are stored,
   * and getTemporaryScopeElements returns this set itself, so callers share it.
   */
  private HashSet<MDFScopeRoot> _temporaryScopeElements = new HashSet<>();

  private IScopeDefinition _scopeDefinition;

  private String _scopeUUID;

  /**
   * Non-null only while updateScope is adding and removing elements; at other times
   * getOldScopeRoots sees only temporary roots.
   */
  private IScopeDefinition _oldScopeDefinition;

  public MDFPredefinedScope(IInternalMDFOutermostPackage outermostPackage, IScopeLoadService scopeLoadService,
      String scopeUUID, IScopeDefinition scopeDefinition)
  {
    super(outermostPackage, scopeLoadService);
    this._scopeDefinition = scopeDefinition;
    this._scopeUUID = scopeUUID;
  }

  @Override
  public String getName()
  {
    return this._scopeDefinition.getName();
  }

  @Override
  public void addToScope(MDFScopeRoot scopeRoot)
  {
    // Non-temporary roots are ignored here, since persistent content comes only from the scope
    // definition.
    if (scopeRoot.isTemporary())
    {
      this._temporaryScopeElements.add(scopeRoot);
    }
  }

  @Override
  public Set<MDFScopeRoot> getScopeElements()
  {
    Set<MDFScopeRoot> scopeRoots = new HashSet<>();

    // Covers the root definition and every nested sub-scope; temporary roots are not part of this
    // result, and each root is created fresh with a null first argument and only the XMI ID.
    Set<IScopeDefinition> scopeDefinitions = getScopeDefinitions();

    for (IScopeDefinition scopeDefiniton : scopeDefinitions)
    {
      Collection<String> scopeArtifactXmiids = scopeDefiniton.getCompleteFilteredScopeArtifactXmiids();
      scopeRoots.addAll(
          scopeArtifactXmiids.stream().map(xmiid -> new MDFScopeRoot(null, xmiid)).collect(Collectors.toSet()));
    }
    return scopeRoots;
  }

  @Override
  public Set<MDFScopeRoot> getTemporaryScopeElements()
  {
    return this._temporaryScopeElements;
  }

  public Set<String> getScopeDefinitionXmiids()
  {
    return getScopeDefinitions().stream().map(scopeDef -> scopeDef.getScopeXmiId()).collect(Collectors.toSet());
  }

  public Set<IScopeDefinition> getScopeDefinitions()
  {
    Set<IScopeDefinition> subScopes = new HashSet<>();
    subScopes.add(this._scopeDefinition);
    // The recursion gathers all transitive sub-scopes, and the HashSet merges definitions reached
    // along several paths.
    subScopes.addAll(getScopeDefinitions(this._scopeDefinition));
    return subScopes;
  }

  private Set<IScopeDefinition> getScopeDefinitions(IScopeDefinition definiton)
  {
    Set<IScopeDefinition> subScopes = new HashSet<>(definiton.getSubScopes());

    for (IScopeDefinition scopeDefinition : definiton.getSubScopes())
    {
      subScopes.addAll(getScopeDefinitions(scopeDefinition));
    }

    return subScopes;
  }

  public Set<String> getDefaultScopeElementsXmiids()
  {
    Set<String> initialScopeXMIIDs = InitialScopeContentHelper.getInitialScopeXMIIDs(this.getOutermostPackage());
    return initialScopeXMIIDs;
  }

  @Override
  public String getScopeUUID()
  {
    return this._scopeUUID;
  }

  @Override
  public boolean removeScopeEntry(String xmiid)
  {
    // first try to remove temporary scope elements with xmiid directly
    boolean removed = this._temporaryScopeElements.removeIf(scopeRoot -> scopeRoot.getXmiid().equals(xmiid));

    // Fallback when no temporary root had this XMI ID: the entry's element is looked up and every
    // temporary root whose element lies below it is removed. If the lookup yields null, isParent
    // returns false and nothing is removed.
    if (!removed)
    {
      // remove child elements from temporary scope if root was removed
      MDFObject toRemove = getOutermostPackage().getElementByXmiId(xmiid);
      this._temporaryScopeElements.removeIf(scopeRoot -> this.isParent(toRemove, scopeRoot.getXmiid()));
    }

    // Returns true whether or not anything was removed.
    return true;
  }

  private boolean isParent(MDFObject parent, String xmiid)
  {
    MDFObject child = getOutermostPackage().getElementByXmiId(xmiid);
    if (child != null && parent != null)
    {
      return MDFObjectUtil.isParent(parent, child);
    }
    return false;
  }

  @Override
  public void replaceXmiids(Map<String, String> old2NewXmiids)
  {
    this._scopeDefinition.replaceXmiids(old2NewXmiids);
    for (MDFScopeRoot mdfScopeRoot : this._temporaryScopeElements)
    {
      // XMI IDs absent from the map are kept; the roots are changed in place rather than replaced.
      mdfScopeRoot
          .setXmiid(old2NewXmiids.containsKey(mdfScopeRoot.getXmiid()) ? old2NewXmiids.get(mdfScopeRoot.getXmiid())
              : mdfScopeRoot.getXmiid());
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void clearRedundanciesInScopeDefinition(MDFOutermostPackage outermostPackage, MDFObject newElementInScope)
  {
    Iterator<MDFScopeRoot> iterator = this.getTemporaryScopeElements().iterator();

    while (iterator.hasNext())
    {
      MDFScopeRoot scopeRoot = iterator.next();
      MDFObject elementByXmiId = outermostPackage.getElementByXmiId(scopeRoot.getXmiid());

      // Roots whose XMI ID no longer resolves to an element are kept; only resolvable roots lying
      // under the newly scoped element are dropped.
      if (elementByXmiId != null)
      {
        if (MDFScopeUtil.isAncestorOf(newElementInScope, elementByXmiId))
        {
          iterator.remove();
        }
      }
    }
  }

  @Override
  public boolean isPredefined()
  {
    return true;
  }

  @Override
  public IStatus updateScope(IMDFClientScopeHandler scopeHandler, IScopeDefinition scopeDefinition,
      boolean isActiveScope, IProgressMonitor monitor)
  {
    Set<String> oldScopeArtifactsXmiids = new HashSet<>(this._scopeDefinition.getCompleteFilteredScopeArtifactXmiids());

    Set<String> newScopeArtifactsXmiids = new HashSet<>(scopeDefinition.getCompleteFilteredScopeArtifactXmiids());

    // Set difference in both directions; for example old {A, B} and new {B, C} leave C to load and
    // A to remove, while B is untouched.
    newScopeArtifactsXmiids.removeAll(oldScopeArtifactsXmiids);
    oldScopeArtifactsXmiids.removeAll(scopeDefinition.getCompleteFilteredScopeArtifactXmiids());

    Set<MDFScopeRoot> scopeRootsToLoad = newScopeArtifactsXmiids.stream()
        .map(xmiid -> new MDFScopeRoot(null, xmiid))
        .collect(Collectors.toSet());

    // Progress is split 70 for loading new roots and 30 for removing old elements.
    SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
    subMonitor.beginTask(aquintos.mdf.scope.Messages.getString("MDFPredefinedScope.updateScope"), 100); //$NON-NLS-1$

    // collect old scope elementes to update
    Set<Object> elementsToRemove = new HashSet<>(
        this.getOutermostPackage().getElementsByXMIID(oldScopeArtifactsXmiids));

    // Runs before the definition swap, using the added XMI IDs computed against the old
    // definition.
    removeActiveScopeElementsFromTemporaryScope(scopeHandler, newScopeArtifactsXmiids);

    // Recorded before the swap so getOldScopeRoots can report the previous artifacts until the
    // finally block clears it.
    this._oldScopeDefinition = this._scopeDefinition;

    // update the scope definition
    this._scopeDefinition = scopeDefinition;

    try
    {

      // add new scope elements
      IStatus status = addToScope(scopeRootsToLoad, isActiveScope, isActiveScope, subMonitor.split(70));

      // On a failed load the method returns early: the new definition stays installed, old
      // elements are not removed and the monitor is not marked done.
      if (!status.isOK())
      {
        return status;
      }

      // remove old scope elments
      removeFromScope(scopeHandler, elementsToRemove, isActiveScope, subMonitor.split(30));
    }
    finally
    {
      this._oldScopeDefinition = null;
    }

    if (isActiveScope)
    {
      // Only the active scope publishes its resulting XMI IDs to the handler, and only after both
      // load and removal ran.
      scopeHandler.setLastActiveScopeXMIIDs(this.getScopeElementXmiids());
    }

    subMonitor.done();

    return Status.OK_STATUS;
  }

  private void removeActiveScopeElementsFromTemporaryScope(IMDFClientScopeHandler scopeHandler,
      Set<String> newScopeArtifactsXmiids)
  {
    Collection<MDFObject> elementsInActiveTemporaryScope = scopeHandler.getElementsInActiveTemporaryScope();

    // new scope elements must be deleted from the active temporary scope
    Set<Object> collect = elementsInActiveTemporaryScope.stream()
        .filter(x -> newScopeArtifactsXmiids.contains(x.getXMIID()))
        .collect(Collectors.toSet());

    // Removal runs with false as the active flag and without progress reporting.
    removeFromScope(scopeHandler, collect, false, new NullProgressMonitor());
  }

  @Override
  protected Collection<String> getOldScopeRoots()
  {
    Collection<String> result = new HashSet<String>();

    // Old roots combine the previous definition's artifacts, while an update is in progress, with
    // the current temporary roots.
    result.addAll(
        this._oldScopeDefinition != null ? this._oldScopeDefinition.getCompleteFilteredScopeArtifactXmiids()
            : Collections.emptySet());
    result.addAll(getTemporaryScopeElementXmiids());

    return result;
  }

}
