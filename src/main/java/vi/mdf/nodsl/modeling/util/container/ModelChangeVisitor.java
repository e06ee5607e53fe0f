/*
 * Gives every IModelChangeVisitor callback an empty body. A subclass overrides only the change
 * kinds it reacts to and inherits no-ops for the rest. The type parameter is the trigger object
 * that the change notifications carry, and it reaches each handler as its first argument. The
 * registration and deregistration callbacks receive the outermost package and also do nothing
 * here. The base bodies have no side effects, so an override need not call super.
 */
package vi.mdf.nodsl.modeling.util.container;

import aquintos.core.mm.container.IModelChangeVisitor;
import aquintos.core.mm.container.MDFAttributeChange;
import aquintos.core.mm.container.MDFBranchChange;
import aquintos.core.mm.container.MDFContainerChange;
import aquintos.core.mm.container.MDFContextMappingChange;
import aquintos.core.mm.container.MDFCreateChange;
import aquintos.core.mm.container.MDFDeleteChange;
import aquintos.core.mm.container.MDFObjectFlagChange;
import aquintos.core.mm.container.MDFRelationChange;
import aquintos.core.mm.container.MDFRootDeleteChange;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

/**
 * Empty implementation of the {@link IModelChangeVisitor} interface that does nothing. 
 * Subclasses should override only those methods of interest.
 */
public class ModelChangeVisitor<T_Trigger> implements IModelChangeVisitor<T_Trigger>
{
  /**
   * {@inheritDoc}
   */
  @Override
  public void registered(MDFOutermostPackage packag)
  {}

  /**
   * {@inheritDoc}
   */
  @Override
  public void deregistered(MDFOutermostPackage packag)
  {}

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleCreate(T_Trigger triggeringContainer, MDFCreateChange<T_Trigger> mdfCreateChange)
  {}

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleDelete(T_Trigger triggeringContainer, MDFDeleteChange<T_Trigger> mdfDeleteChange)
  {}

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleRootDelete(T_Trigger triggeringChangeable, MDFRootDeleteChange<T_Trigger> change)
  {}

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleAttributeChange(T_Trigger triggeringContainer, MDFAttributeChange<T_Trigger> mdfAttributeChange)
  {}

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleRelationChange(T_Trigger triggeringContainer, MDFRelationChange<T_Trigger> mdfRelationChange)
  {}

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleBranch(T_Trigger triggeringContainer, MDFBranchChange<T_Trigger> mdfBranchChange)
  {}

  /**
   * {@inheritDoc}
   */
  @Override
  public void handeContextMapping(T_Trigger triggeringContainer, MDFContextMappingChange<T_Trigger> mdfContextMappingChange)
  {}

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleObjectFlagChange(T_Trigger triggeringContainer, MDFObjectFlagChange<T_Trigger> mdfObjectFlagChange)
  {}

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleContainerChange(T_Trigger triggeringContainer, MDFContainerChange<T_Trigger> mdfContainerChange)
  {}

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean notifyForIntermediateEvents()
  {
    // Returns false unless overridden, so a subclass that wants intermediate events must override
    // this method and return true.
    return false;
  }
}
