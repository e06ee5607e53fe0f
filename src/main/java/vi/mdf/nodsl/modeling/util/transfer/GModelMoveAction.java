package vi.mdf.nodsl.modeling.util.transfer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.jmi.model.MofClass;
import javax.jmi.model.Tag;
import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFTag;

import vi.mdf.nodsl.modeling.util.modification.ModifiableUtils;

/**
 * The central facade to determine whether a move of MDF objects is possible.
 * There are two different modus when checking for possible actions - the
 * optimistic and the pessimistic mode.
 */
public class GModelMoveAction
{

  /**
   * The default tag name for the key to test on when it comes to check whether a
   * move is possible.
   */

  public static final String MOVEABLE = "moveable";
  /**
   * Moves default to pessimistic mode: without a "moveable" tag set to "true", an object moves
   * only if its parent allows it.
   */
  private static boolean _pessimistic = true;

  /**
   * Checks a list of objects on whether they can be moved.
   *
   */
  public static boolean isMoveable(Collection<? extends RefObject> mdfObjectsToMove)
  {
    // An empty collection counts as moveable; the first failing object stops the check.
    Iterator iterator = mdfObjectsToMove.iterator();
    while (iterator.hasNext())
    {
      RefObject object = (RefObject) iterator.next();
      if (!isMoveable(object))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns null instead of a transfer when any object fails; the transfer gets its own list copy.
   */
  public static GMoveTransfer createModelMove(Collection<? extends RefObject> mdfObjectsToMove)
  {
    if (!isMoveable(mdfObjectsToMove))
      return null;
    GMoveTransfer moveTransfer = new GMoveTransfer(new ArrayList<>(mdfObjectsToMove));
    return moveTransfer;
  }

  /**
   * Checks whether a single object can be moved.
   *
   */
  public static boolean isMoveable(RefObject object)
  {

    // Removed, access-denied or foreign-locked objects are refused before any tag is read.
    if (object.refIsRemoved())
    {
      return false;
    }

    if (!ModifiableUtils.isAccessGranted(object) || object.refIsSharedLockedByOtherUser())
    {
      return false;
    }

    if (object.refIsLockedByAnyUser() && !object.refIsLockedByCurrentUser())
    {
      return false;
    }

    // Requires an MDFObject with a composite parent, whose meta class is read below.
    MDFObject refImmediateComposite = ((MDFObject) object).refImmediateComposite();

    if (!ModifiableUtils.isEditableVersionIfLocked(refImmediateComposite))
    {
      return false;
    }

    MofClass metaClass = (MofClass) refImmediateComposite.refMetaObject();

    List<Tag> tags = metaClass.getTag();
    for (Tag tag : tags)
    {
      // Here the mere presence of the tag on the parent's meta class allows the move, whatever its
      // value, and skips the moveable check.
      if (MDFTag.CHILDREN_ALWAYS_MOVEABLE.getTagName().equals(tag.getTagId()))
      {
        return true;
      }
    }

    boolean moveable = false;
    if (_pessimistic)
    {
      moveable = GModelEditor.isPessimisticAction(object, MOVEABLE);
    }
    else
    {
      moveable = GModelEditor.isOptimisticAction(object, MOVEABLE);
    }

    if (!moveable)
    {
      moveable = GModelEditor.isParentChildrenAlwaysMoveable((MDFObject) object);
    }

    return moveable;
  }

  /**
   * Returns the current state of the pessimistic/optimistic mode of the move
   * check.
   *
   */
  public static boolean isPessimistic()
  {
    return _pessimistic;
  }

  /**
   * Sets the pessimistic/optimistic mode of the move check.
   *
   * @param thePessimisticStatus
   *            the pessimistic status
   */
  public static void setPessimistic(boolean thePessimisticStatus)
  {
    _pessimistic = thePessimisticStatus;
  }

}
