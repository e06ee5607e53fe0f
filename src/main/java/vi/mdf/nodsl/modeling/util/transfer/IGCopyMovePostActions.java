package vi.mdf.nodsl.modeling.util.transfer;

import java.util.List;
import java.util.Map;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Interface for classes that implement further actions to be taken after a
 * transfer.
 * <p>
 * It defines three kinds of post actions: post copy action, post move action
 * and post file operation action.
 * <p>
 * 1) The post copy action is the operation executed after a copy operation is
 * finished.
 * <p>
 * 2) The post move action is the operation executed after a move operation is
 * finished.
 * <p>
 * 3) The post file operation action is the operation after model
 * import/export/save as.
 * <p>
 * 'Post' actions are those that occur after the actual transfer, i.e., after
 * the state got changed.
 */
public interface IGCopyMovePostActions
{
  /**
   * Performs further actions after the copy operation. If necessary, a dialogue
   * can be displayed.
   */
  public void postCopyAction(List<MDFObject> mdfObjectsToCopy, Map<String, String> mapNewUuid2OldUuid,
          Map<String, String> mapOldUuid2NewUuid, Object object, boolean isImport);

  /**
   * Performs further actions after the move operation.
   *
   * @param objectsToCopyMove the moved objects
   * @param oldParents the parents of the objects before the move
   * @return whether the action succeeded
   */
  public boolean postMoveAction(List<? extends RefObject> objectsToCopyMove, List<RefObject> oldParents,
      boolean isImport);

  /**
   * Performs further actions as post file operation for copy&paste (not move)
   * after import/export/save as.
   */
  public void postFileCopyMoveAction(List<? extends RefObject> objectsToCopyMove);
}
