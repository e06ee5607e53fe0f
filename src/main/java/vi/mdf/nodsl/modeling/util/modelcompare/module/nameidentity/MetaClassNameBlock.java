/*
 * Keeps the model-2 candidates that ModelCompareUtil.isEqualMetaClass reports as having the same
 * meta class as the model-1 object, so a single survivor can be accepted or several passed on.
 */
package vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ModelCompareUtil;

public class MetaClassNameBlock extends AbstractNameIdentityFunctionBlock {

	public MetaClassNameBlock(ICompareEnvironment compareEnvironment ) {
		super( compareEnvironment );
	}

	@Override
	public boolean isIdentical(MDFObject artifactModel1,
			MDFObject artifactInModel2) {
		if( ModelCompareUtil.isEqualMetaClass(artifactModel1, artifactInModel2) ){
			return true;
		}
		return false;
   }

}
