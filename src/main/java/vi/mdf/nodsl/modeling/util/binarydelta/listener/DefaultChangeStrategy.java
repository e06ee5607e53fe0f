package vi.mdf.nodsl.modeling.util.binarydelta.listener;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Implementation of a default change strategy that does nothing on a change.
 *
 */
public class DefaultChangeStrategy implements IChangeStrategy {

  /**
   * No-op strategy used by the no-argument base constructor.
   */
  @Override
  public void handleChangedArtifact(MDFObject changedArtifact) {
    // do nothing!
  }
}
