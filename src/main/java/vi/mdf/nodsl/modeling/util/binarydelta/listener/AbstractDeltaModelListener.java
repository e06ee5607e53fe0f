/*
 * Base listener that turns model change events into calls on a pluggable IChangeStrategy, so that
 * a strategy is told which objects a change touched. Every handler first drops events caused by
 * merging, undo or redo, then passes the affected object or objects to the strategy held in
 * _changeStrategy. The no-argument constructor installs a DefaultChangeStrategy, and
 * setChangeStrategy can swap it at any time.
 */
package vi.mdf.nodsl.modeling.util.binarydelta.listener;

import aquintos.core.mm.container.IVetoableModelChangeVisitor;
import aquintos.core.mm.container.MDFAttributeChange;
import aquintos.core.mm.container.MDFCreateChange;
import aquintos.core.mm.container.MDFDeleteChange;
import aquintos.core.mm.container.MDFRelationChange;

import ru.novosoft.mdf.ext.IMDFContextMappingChangedListener;

import vi.mdf.nodsl.modeling.util.container.ModelChangeVisitor;

public abstract class AbstractDeltaModelListener extends ModelChangeVisitor<Object> implements IVetoableModelChangeVisitor<Object>, IMDFContextMappingChangedListener {

  /**
   * Used by every handler once an event passes the filters; if null is passed in, any such event
   * throws NullPointerException.
   */
  private IChangeStrategy _changeStrategy;
  /**
   * Starts true in the constructors; setEnabled and setDisabled only flip it, and the handlers
   * below never read it.
   */
  private boolean         _enabled;

  public void flush() {

  }

  /**
   * Default constructor
   */
  public AbstractDeltaModelListener() {
    this(new DefaultChangeStrategy());
  }


  /**
   * Sets the behaviour for a given model change
   *
   * @param changeStrategy the behaviour to set
   */
  public AbstractDeltaModelListener(IChangeStrategy changeStrategy) {
    _enabled = true;
    _changeStrategy = changeStrategy;
  }

  /**
   * Sets the behaviour for a given model change
   *
   * @param changeStrategy the behaviour to set
   */
  public void setChangeStrategy(IChangeStrategy changeStrategy) {
    _changeStrategy = changeStrategy;
  }

  @Override
  public void handleAttributeChange(Object triggeringContainer, MDFAttributeChange<Object> mdfAttributeChange) {
    // Replayed or merged edits are not new user changes, so the strategy is not called for them.
    if (mdfAttributeChange._causedByMerging || mdfAttributeChange._causedByUndo || mdfAttributeChange._causedByRedo) {
      return;
    }

    // A change to the UUID or XMIID attribute never reaches the strategy.
    if (mdfAttributeChange._attributeName.equals("UUID") || mdfAttributeChange._attributeName.equals("XMIID") ) {
      // identity attributes do not mark the artifact as changed
      return;
    }

    _changeStrategy.handleChangedArtifact(mdfAttributeChange._source);

  }

  @Override
  public void handleCreate(Object triggeringContainer, MDFCreateChange<Object> mdfCreateChange) {
    if (mdfCreateChange._causedByMerging || mdfCreateChange._causedByUndo || mdfCreateChange._causedByRedo) {
      return;
    }

    _changeStrategy.handleChangedArtifact(mdfCreateChange._source);
  }

  @Override
  public void handleDelete(Object triggeringContainer, MDFDeleteChange<Object> mdfDeleteChange) {
    if (mdfDeleteChange._causedByMerging || mdfDeleteChange._causedByUndo || mdfDeleteChange._causedByRedo) {
      return;
    }

    // The strategy receives null instead of the deleted object, which IChangeStrategy allows.
    _changeStrategy.handleChangedArtifact(null);
  }

  @Override
  public void handleRelationChange(Object triggeringContainer, MDFRelationChange<Object> mdfRelationChange) {
    if (mdfRelationChange._causedByMerging || mdfRelationChange._causedByUndo || mdfRelationChange._causedByRedo) {
      return;
    }

    // Both ends of the relation are notified: moving a link on S from old target A to new target B
    // gives three calls, with S, then B, then A.
    _changeStrategy.handleChangedArtifact(mdfRelationChange._source);
    if (mdfRelationChange._newOpposite != null) {
      _changeStrategy.handleChangedArtifact(mdfRelationChange._newOpposite);
    }
    if (mdfRelationChange._oldOpposite != null) {
      _changeStrategy.handleChangedArtifact(mdfRelationChange._oldOpposite);
    }

  }

  /**
   * Enables the listener
   */
  public void setEnabled() {
    _enabled = true;
  }

  /**
   * Disables the listener
   */
  public void setDisabled() {
    _enabled = false;
  }

  /**
   * @return <code>true</code> if the listener is enabled, <code>false</code> otherwise
   */
  public boolean isEnabled() {
    return _enabled;
  }

}
