package vi.mdf.nodsl.modeling.util.binarydelta.listener;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Interface of a change strategy that is applied to a changed artifact.
 *
 */
public interface IChangeStrategy {

  /**
   * Will be called if the referenced artifact has been changed.
   *
   * @param changedArtifact object which was changed/created/deleted, may be <code>null</code>
   */
  void handleChangedArtifact(MDFObject changedArtifact);

}
