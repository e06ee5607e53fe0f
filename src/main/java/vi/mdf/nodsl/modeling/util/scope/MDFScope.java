/*
 * Holds a scope's roots directly in an in-memory set rather than deriving them from a scope
 * definition. Roots are added, removed and re-keyed by XMI ID on that set, and getOldScopeRoots
 * reports its current XMI IDs. clearRedundanciesInScopeDefinition prunes roots lying under a newly
 * scoped element while keeping the initial scope content.
 */
package vi.mdf.nodsl.modeling.util.scope;

import aquintos.mdf.dblayer.IDynamicLoadService;
import aquintos.mdf.scope.MDFScopeRoot;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;

/**
 * this class represents a runtime instance of a scope holding its scope roots directly.
 */
public class MDFScope extends AbstractMDFScope implements Cloneable
{

  private String _scopeUUID;
  private HashSet<MDFScopeRoot> _scopeElements = new HashSet<>();
  private Set<String> _defaultScopeXmiids;
  private String _name;

  public MDFScope(IInternalMDFOutermostPackage outermostPackage, IDynamicLoadService service, String scopeUUID)
  {
    // Starts with no roots, null default XMI IDs and an empty name, so
    // getDefaultScopeElementsXmiids returns null for scopes built this way.
    this(outermostPackage, new ScopeLoadService(outermostPackage, service), scopeUUID, null, null, "");
  }

  public MDFScope(IInternalMDFOutermostPackage outermostPackage, IScopeLoadService scopeLoadService, String scopeUUID,
      Set<MDFScopeRoot> scope, Set<String> defaultScopeXmiids, String name)
  {
    super(outermostPackage, scopeLoadService);
    this._scopeUUID = scopeUUID;
    // A null root set leaves the scope empty; otherwise the given roots are copied into this
    // scope's own set.
    if (scope != null)
    {
      this._scopeElements.addAll(scope);
    }
    this._defaultScopeXmiids = defaultScopeXmiids;
    this._name = name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName()
  {
    return this._name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getScopeUUID()
  {
    return this._scopeUUID;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addToScope(MDFScopeRoot scopeRoot)
  {
    this._scopeElements.add(scopeRoot);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean removeScopeEntry(String xmiid)
  {
    // Returns true only if at least one root with this XMI ID was removed.
    return this._scopeElements.removeIf(scopeRoot -> scopeRoot.getXmiid().equals(xmiid));
  }

  @Override
  protected Object clone() throws CloneNotSupportedException
  {
    MDFScope clone = (MDFScope) super.clone();
    clone._scopeUUID = this._scopeUUID;
    // HashSet.clone is shallow: adding or removing roots on the clone leaves this scope's set
    // unchanged, but the MDFScopeRoot objects are shared, so replaceXmiids on one affects both.
    clone._scopeElements = (HashSet<MDFScopeRoot>) this._scopeElements.clone();
    return clone;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<MDFScopeRoot> getScopeElements()
  {
    // Returns the live set, so callers that modify it change this scope.
    return this._scopeElements;
  }

  @Override
  public Collection<String> getOldScopeRoots()
  {
    return getScopeElementXmiids();
  }

  public Set<String> getDefaultScopeElementsXmiids()
  {
    return this._defaultScopeXmiids;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void replaceXmiids(Map<String, String> old2NewXmiids)
  {
    for (MDFScopeRoot scopeRoot : this.getScopeElements())
    {
      String newXmiid = old2NewXmiids.get(scopeRoot.getXmiid());
      // Roots without a mapping keep their XMI ID.
      if (newXmiid != null)
      {
        scopeRoot.setXmiid(newXmiid);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void clearRedundanciesInScopeDefinition(MDFOutermostPackage outermostPackage, MDFObject newElementInScope)
  {
    Set<MDFScopeRoot> scopeElements = this.getScopeElements();
    Set<String> defaultScopeXmiids = InitialScopeContentHelper.getInitialScopeXMIIDs(outermostPackage);
    Iterator<MDFScopeRoot> iterator = scopeElements.iterator();

    while (iterator.hasNext())
    {
      MDFScopeRoot scopeRoot = iterator.next();

      // Initial scope content is never pruned, even when it lies under the new element; of the
      // other roots, only resolvable descendants of the new element are removed.
      if (!defaultScopeXmiids.contains(scopeRoot.getXmiid()))
      {
        MDFObject elementByXmiId = outermostPackage.getElementByXmiId(scopeRoot.getXmiid());
        if (elementByXmiId != null)
        {
          if (MDFScopeUtil.isAncestorOf(newElementInScope, elementByXmiId))
          {
            iterator.remove();
          }
        }
      }
    }
  }

  @Override
  public boolean isPredefined()
  {
    return false;
  }

  public Set<String> getScopeDefinitionXmiids()
  {
    // No definitions back this scope, so the result is always empty.
    return Collections.emptySet();
  }

  public void setName(String name)
  {
    this._name = name;
  }

}
