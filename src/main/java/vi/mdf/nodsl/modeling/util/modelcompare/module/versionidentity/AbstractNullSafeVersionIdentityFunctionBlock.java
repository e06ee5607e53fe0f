package vi.mdf.nodsl.modeling.util.modelcompare.module.versionidentity;

import aquintos.uuid.ComposedUUID;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;

/**
 * Compares one value of two {@link ComposedUUID}s. The comparison is not considered (the UUIDs count as
 * identical) if one of the two values is <code>null</code>.
 */
public abstract class AbstractNullSafeVersionIdentityFunctionBlock extends AbstractVersionIdentityFunctionBlock {

  /**
   * @param compareEnvironment
   */
  public AbstractNullSafeVersionIdentityFunctionBlock( final ICompareEnvironment compareEnvironment ) {
    super( compareEnvironment );
  }

  /**
   * @param uuid the {@link ComposedUUID} to read the value from
   * @return the value to compare
   */
  protected abstract String getValue( final ComposedUUID uuid );

  @Override
  public boolean isIdentical( final ComposedUUID uuid1, final ComposedUUID uuid2 ) {
    final String value1 = uuid1 == null ? null : getValue( uuid1 );
    final String value2 = uuid2 == null ? null : getValue( uuid2 );
    return value1 == null || value2 == null || value1.equals( value2 );
  }
}
