package vi.mdf.nodsl.modeling.util.binarydelta.listener;

import com.elredor.generalStore.model.GMDObject;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Implementation of a change strategy that marks an artifact as changed.
 *
 */
public class MarkObjectChangedStrategy implements IChangeStrategy {

  @Override
  public void handleChangedArtifact(MDFObject changedArtifact) {
    // The instanceof check also rejects null, so deletions mark nothing here.
    if (changedArtifact instanceof GMDObject) {
      ((GMDObject) changedArtifact).setChanged(true);
    }
  }
}
