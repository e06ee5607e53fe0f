/*
 * Decides version identity by the local reuse sequence alone: the inherited loop keeps each Model2
 * object whose ComposedUUID has the same local reuse sequence as the Model1 object.
 */
package vi.mdf.nodsl.modeling.util.modelcompare.module.versionidentity;

import aquintos.uuid.ComposedUUID;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;

/**
 * Stellt die Basisimplementierung zum Vergleich von zwei LocalReuseSequenceUUID's zweier
 * korrespondierenden Objekte bereit.
 *
 */
public class LocalReuseSequenceUUIDBlock extends AbstractVersionIdentityFunctionBlock {

  /**
   * @param compareEnvironment
   */
  public LocalReuseSequenceUUIDBlock( final ICompareEnvironment compareEnvironment ) {
    super( compareEnvironment );
  }

  @Override
  public boolean isIdentical( final ComposedUUID uuid1, final ComposedUUID uuid2 ) {

    // Compared with == on both values, with no null handling beforehand.
    if( uuid1.getLocalReuseSequence() == uuid2.getLocalReuseSequence() ) {
      return true;
    }

    // A differing sequence leaves this Model2 object out of the matches.
    return false;
  }

}
