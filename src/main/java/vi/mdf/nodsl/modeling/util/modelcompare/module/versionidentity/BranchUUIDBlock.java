package vi.mdf.nodsl.modeling.util.modelcompare.module.versionidentity;

import aquintos.uuid.ComposedUUID;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;

/**
 * Berechnet ob der {@link ComposedUUID#getBranchUUID()} Identisch ist. Wird nicht berÃ¼cksichtigt
 * wenn einer der beiden Strings null ist.
 *
 */
public class BranchUUIDBlock extends AbstractNullSafeVersionIdentityFunctionBlock {

  /**
   * @param compareEnvironment
   */
  public BranchUUIDBlock( final ICompareEnvironment compareEnvironment ) {
    super( compareEnvironment );
  }

  @Override
  protected String getValue( final ComposedUUID uuid ) {
    // Only the branch component feeds the comparison. Null handling is left to
    // AbstractNullSafeVersionIdentityFunctionBlock.
    return uuid.getBranchUUID();
  }

}
