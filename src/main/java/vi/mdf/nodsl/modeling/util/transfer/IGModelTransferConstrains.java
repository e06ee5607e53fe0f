package vi.mdf.nodsl.modeling.util.transfer;

import java.util.Collection;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Checks, via calls to isAllowedToMove and isAllowedToCopy, whether moving or
 * copying an object to a new parent is allowed. Provides, via
 * removeNotPastableObjects and getRolenamesToExclude, parts of model elements
 * that should not be copied/moved. Provides, via getParentForPropagatedElement
 * and changeTargetParent, a new target for copying/moving.
 */
public interface IGModelTransferConstrains
{

  /**
   * GMoveTransfer asks this for every non-propagated element in canBePasted; false blocks the
   * whole paste.
   */
  public boolean isAllowedToMove(MDFObject element, MDFObject possibleTarget);

  public boolean isAllowedToCopy(MDFObject element, MDFObject possibleTarget);

  public boolean disableCopy(MDFObject element);

  public boolean isAllowedToDelete(MDFObject element);

  /**
   * consumer receives the object that propagated the element; returning null leaves the element in
   * place.
   */
  public RefObject getParentForPropagatedElement(MDFObject element, MDFObject consumer, MDFObject target);

  public RefObject changeTargetParent(RefObject object, RefObject newParent);

  public Collection<String> removeNotPastableObjects(RefObject object);

  /**
   * These role names are removed from the target's candidate roles for this object only.
   */
  public Collection<String> getRolenamesToExclude(MDFObject currentObj, MDFObject possibleTarget);
}
