package vi.mdf.nodsl.modeling.util.transfer;

import com.vector.annotations.obfuscation.Keep;
import com.vector.annotations.obfuscation.KeepPublicProtectedClassMembers;

import java.util.List;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

/**
 * This interface shall be implemented by model element transfers (copy &
 * paste).
 */
@Keep
@KeepPublicProtectedClassMembers
public interface GModelTransfer extends GTransfer
{

  /**
   * Sets the config object to use for the transfer.
   */
  public void setConfig(IGModelTransferConstrains config);

  /**
   * GMoveTransfer runs these after a move in array order, skips null entries and combines their
   * results with AND.
   */
  public void setPostActions(IGCopyMovePostActions[] postActions);

  /**
   * Must be called before the transfer if import is used, e.g.,
   * transfer.setIsImport(true);
   */
  public void setIsImport(boolean isImport);

  /**
   * Returns the UUIDs of the objects in the transfer.
   */
  public List<String> getUUIDsOfElementsInTransfer();

  /**
   * Sets whether the transfer works in file mode.
   */
  public void setIsFileMode(boolean isFileConnection);

  /**
   * Sets whether the import is done partly.
   */
  public void setImportPartly(boolean importPartly);

  /**
   * GMoveTransfer ignores this setting.
   */
  public void setIsCreateNewUUID(boolean isCreateNewUUID);

  /**
   * Get the outermost package from original fragment
   */
  public MDFOutermostPackage getOrigOutermostPackage();
}
