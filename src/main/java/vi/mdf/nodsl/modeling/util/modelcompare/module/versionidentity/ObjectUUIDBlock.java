package vi.mdf.nodsl.modeling.util.modelcompare.module.versionidentity;

import aquintos.uuid.ComposedUUID;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;

/**
 * Berechnet ob die {@link ComposedUUID#getObjectUUID()} Identisch ist. Wird nicht berÃ¼cksichtigt
 * wenn einer der beiden Strings null ist.
 *
 */
public class ObjectUUIDBlock extends AbstractNullSafeVersionIdentityFunctionBlock {

  /**
   * @param compareEnvironment
   */
  public ObjectUUIDBlock( final ICompareEnvironment compareEnvironment ) {
    super( compareEnvironment );
  }

  @Override
  protected String getValue( final ComposedUUID uuid ) {
    // Only the object component feeds the comparison. Null handling is left to
    // AbstractNullSafeVersionIdentityFunctionBlock.
    return uuid.getObjectUUID();
  }

}
