/*
 * Treats a model-2 candidate as identical to the model-1 object when
 * ModelCompareUtil.isEqualCompositeRole reports that both lie in the same composite role, and
 * keeps every candidate that passes this test.
 */
package vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ModelCompareUtil;

/**
 * Liefert true zurück, wenn beide Artefakte in der gleichen Composite-Rolle liegen.
 * 
 */
public class CompositeRoleNameBlock extends AbstractNameIdentityFunctionBlock {

	public CompositeRoleNameBlock( ICompareEnvironment compareEnvironment ) {
		super( compareEnvironment );
	}

	@Override
	public boolean isIdentical(MDFObject artifactModel1,
			MDFObject artifactInModel2) {
		if( ModelCompareUtil.isEqualCompositeRole(artifactModel1, artifactInModel2) ){
			return true;
		}
		return false;
   }

}
