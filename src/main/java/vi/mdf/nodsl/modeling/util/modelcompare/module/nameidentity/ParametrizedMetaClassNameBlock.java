/*
 * Filters candidates down to those whose Java class is the configured meta class or a subtype of
 * it, and only when the model-1 object passes the same check.
 */
package vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;

public class ParametrizedMetaClassNameBlock extends AbstractNameIdentityFunctionBlock {

	private Class<?> _metaClass;

	public ParametrizedMetaClassNameBlock(ICompareEnvironment compareEnvironment , Class<?> metaClass) {
		super( compareEnvironment );
		this._metaClass = metaClass;
	}

	@SuppressWarnings("unchecked")
   @Override
	protected boolean isIdentical(MDFObject artifactModel1,
			MDFObject artifactInModel2) {
		Class<? extends MDFObject> class1 = artifactModel1.getClass();
		Class<? extends MDFObject> class2 = artifactInModel2.getClass();
		if( _metaClass.isAssignableFrom(class1)
				&& _metaClass.isAssignableFrom(class2)){ 
			return true;
		}else{
			return false;
		}
   }

	/**
	 * Because this block only filters, the inherited calculateBlock never accepts a lone survivor
	 * here; the filtered set goes to the next block if one is set.
	 */
	@Override
	protected boolean isJustFiltering() {
		return true;
	}
}
