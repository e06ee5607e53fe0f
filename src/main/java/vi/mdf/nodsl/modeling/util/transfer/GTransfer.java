package vi.mdf.nodsl.modeling.util.transfer;

import aquintos.mdf.exception.GIllegalCopyTransferException;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Interface for the transfer of model elements.
 */
public interface GTransfer
{
  /**
   * Checks whether the selected MDF objects can be pasted into the target
   * parameter.
   * 
   * @param possibleTarget
   *          the future parent
   * @return {@code true} if the objects can be pasted into the target.
   */
  public boolean canBePasted(MDFObject possibleTarget);

  /**
   * Pastes the current selection at the position target.
   */
  public boolean paste(MDFObject target) throws GIllegalCopyTransferException;

  /**
   * Pastes the current selection at the position given in target. The created
   * elements are put into the parameter result.
   */
  public boolean paste(MDFObject target, Collection<MDFObject> result) throws GIllegalCopyTransferException;

  /**
   * Returns the parent to paste into for the given paste target.
   */
  public MDFObject checkForChangingParent(MDFObject pasteTarget);

  /**
   * Get a list of created elements when copying.
   */
  public List<MDFObject> getCreatedElements();

  /**
   * Pastes the current selection at the position target, collecting the created
   * elements in result and reporting progress to the monitor.
   */
  public boolean paste(MDFObject target, Collection<MDFObject> result, IProgressMonitor monitor)
          throws GIllegalCopyTransferException;

  /**
   * Pastes the current selection at the position target, reporting progress to
   * the monitor.
   */
  public boolean paste(MDFObject target, IProgressMonitor monitor) throws GIllegalCopyTransferException;
}
