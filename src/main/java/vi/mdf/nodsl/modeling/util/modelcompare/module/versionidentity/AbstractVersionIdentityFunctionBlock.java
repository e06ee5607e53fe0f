package vi.mdf.nodsl.modeling.util.modelcompare.module.versionidentity;

import aquintos.uuid.ComposedUUID;
import aquintos.uuid.ComposedUUIDCache;

import java.util.ArrayList;
import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.IIdentityFunctionModelInfo;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.IIdentityFunctionMatch;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ModelCompareUtil;
import vi.mdf.nodsl.modeling.util.modelcompare.module.AbstractIdentityFunctionBlock;

/**
 * Stellt die Basisimplementierung zum Vergleich von zwei {@link ComposedUUID}s bereit.
 *
 */
public abstract class AbstractVersionIdentityFunctionBlock extends AbstractIdentityFunctionBlock {

  /**
   * @param compareEnvironment
   */
  public AbstractVersionIdentityFunctionBlock( final ICompareEnvironment compareEnvironment ) {
    super( compareEnvironment );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Collection<IIdentityFunctionMatch> calculateIdentityMatches( final IIdentityFunctionModelInfo modelInfo ) {

    // Collects every model-2 candidate whose composed UUID is identical to the model-1 object's.
    // An empty model 2 hands an empty collection to build.
    final Collection<MDFObject> matches = new ArrayList<MDFObject>();

    for( final MDFObject artifactModel2 : modelInfo.getModel2() ) {

      // uuid1 does not depend on the loop variable, so every candidate is compared against the
      // same model-1 UUID.
      final ComposedUUID uuid1 =
        ComposedUUIDCache.getComposedUUID( modelInfo.getModel1MdfObject().getUUID() );
      final ComposedUUID uuid2 = ComposedUUIDCache.getComposedUUID( artifactModel2.getUUID() );

      // Subclasses define what identical means. Every candidate that passes is kept, so several
      // matches can be returned.
      if( isIdentical( uuid1, uuid2 ) ) {
        matches.add( artifactModel2 );
      }
    }

    return ModelCompareUtil.build( matches );
  }

  /**
   * Wird dazu benutzt den Identitätsvergleich der beiden übergebenen {@link ComposedUUID}s
   * durchzuführen.
   *
   * @param uuid1 - die {@link ComposedUUID}, welche Model1 repräsentiert
   * @param uuid2 - die {@link ComposedUUID}, welche Model2 repräsentiert
   * @return <code>true</code> wenn die beiden {@link ComposedUUID}s übereinstimmen,
   *         <code>false</code> sonst
   */
  public abstract boolean
    isIdentical( final ComposedUUID uuid1, final ComposedUUID uuid2 );
}
