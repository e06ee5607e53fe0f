/*
 * Decides whether an Eclipse status tree reports a consistency error, and supplies the localized
 * title and message for reporting one. Multi-statuses are searched depth first, and the search
 * stops at the first matching child.
 */
package vi.mdf.nodsl.modeling.util.consistencycheck;

import aquintos.mdf.consistencychecks.ConsistencyCheckStatus;
import aquintos.utilities.Pair;

import com.elredor.generalStore.model.MDFStructureException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class ConsistencyCheckUtil
{
  /**
   * Returns true for a status whose exception is an MDFStructureException, or for a non-OK
   * ConsistencyCheckStatus; a plain non-OK status on its own returns false.
   */
  public static boolean hasConsistentErrorStatus(IStatus status)
  {
    if (status.getException() instanceof MDFStructureException)
    {
      return true;
    }

    if (status instanceof ConsistencyCheckStatus)
    {
      if (!status.isOK())
      {
        return true;
      }
    }

    if (status instanceof MultiStatus)
    {
      IStatus[] children = status.getChildren();

      if (children != null)
      {
        for (IStatus childStatus : children)
        {
          if (hasConsistentErrorStatus(childStatus))
          {
            return true;
          }
        }
      }
    }

    return false;
  }

  public static Pair<String, String> getDefaultConsistencyErrorMessage()
  {
    // The qualified name selects the consistencychecks bundle rather than this package's own
    // Messages class.
    return new Pair<>(aquintos.mdf.consistencychecks.Messages.getString("ConsistencyCheckUtil.Error.Title"), //$NON-NLS-1$
        aquintos.mdf.consistencychecks.Messages.getString("ConsistencyCheckUtil.Error.Message")); //$NON-NLS-1$
  }
}
