package vi.mdf.nodsl.modeling.util.modelcompare.module.versionidentity;

import aquintos.uuid.ComposedUUID;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;

/**
 * Berechnet ob die {@link ComposedUUID#getRevision()} Identisch ist. Wird nicht berÃ¼cksichtigt wenn
 * einer der beiden Strings null ist.
 *
 */
public class RevisionUUIDBlock extends AbstractNullSafeVersionIdentityFunctionBlock {

  /**
   * @param compareEnvironment
   */
  public RevisionUUIDBlock( final ICompareEnvironment compareEnvironment ) {
    super( compareEnvironment );
  }

  @Override
  protected String getValue( final ComposedUUID uuid ) {
    // Only the revision component feeds the comparison. Null handling is left to
    // AbstractNullSafeVersionIdentityFunctionBlock.
    return uuid.getRevision();
  }

}
