package vi.mdf.nodsl.modeling.util.transfer;

import java.util.List;
import java.util.Map;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Standard implementation of a model element transfer post-action
 * {@link IGCopyMovePostActions}. Override the methods if they do not fit your
 * needs.
 */
public abstract class AbstractCopyMovePostActions implements IGCopyMovePostActions
{
	/**
	 * Executes a set of further activities that are required after the actual
	 * copy has been performed. Does nothing by default.
	 */
	@Override
	public void postCopyAction(List<MDFObject> mdfObjectsToCopy, Map<String, String> mapNewUuid2OldUuid,
			Map<String, String> mapOldUuid2NewUuid, Object target, boolean isImport)
	{
	}

	/**
	 * Executes a set of further activities that are required after the actual
	 * move has been performed. Does nothing by default and reports success.
	 */
	@Override
	public boolean postMoveAction(List<? extends RefObject> selectedObjectsToMove, List<RefObject> oldParents,
			boolean isImport)
	{
		// Returning true keeps the default neutral, because GMoveTransfer combines all post action
		// results with AND into its paste status.
		return true;
	}

	/**
	 * Does nothing by default; called after model import, export or save as.
	 */
	@Override
	public void postFileCopyMoveAction(List<? extends RefObject> selectedObjectsToCopyMove)
	{
	}
}
