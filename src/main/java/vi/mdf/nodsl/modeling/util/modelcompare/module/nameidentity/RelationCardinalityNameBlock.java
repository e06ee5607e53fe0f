/*
 * Applies only to model-1 objects in a to-one composite relation. For any other object
 * isValidFunctionBlock returns false, and the inherited calculateBlock then passes all model-2
 * candidates unchanged to the next block. For a valid object, a candidate matches when both share
 * the composite role and both are in a to-one composite relation.
 */
package vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ModelCompareUtil;

/**
 * Liefert true zurück, wenn beide Artefakte in der gleichen Composite-Rolle einer
 * zu-1-Composite-Beziehung liegen.
 * 
 */
public class RelationCardinalityNameBlock extends AbstractNameIdentityFunctionBlock {

	public RelationCardinalityNameBlock( ICompareEnvironment compareEnvironment ) {
		super( compareEnvironment );
	}

	@Override
	public boolean isIdentical(MDFObject artifactModel1,
			MDFObject artifactInModel2) {
		boolean equalCompositeRole = ModelCompareUtil.isEqualCompositeRole(artifactModel1, artifactInModel2);
		if( equalCompositeRole ){
			boolean to1CompositeRelation1 = ModelCompareUtil.isTo1CompositeRelation( artifactModel1);
			boolean to1CompositeRelation2 = ModelCompareUtil.isTo1CompositeRelation( artifactInModel2);

			if( to1CompositeRelation1 && to1CompositeRelation2 ){
				return true;
			}
		}
		return false;
   }

	/**
	 * This gate is checked once per model-1 object, before any candidate is compared.
	 */
	@Override
	public boolean isValidFunctionBlock(MDFObject artifactModel1) {
		if(ModelCompareUtil.isTo1CompositeRelation( artifactModel1) ){
			return true;
		}
		return false;
	}
}
