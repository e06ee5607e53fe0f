/*
 * Combines two tests: a candidate matches only when the NameBlock and the MetaClassNameBlock both
 * accept it, each built with the same compare environment.
 */
package vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;

public class NameMetaClassNameBlock extends AbstractNameIdentityFunctionBlock {

	private NameBlock _nameBlock;
	private MetaClassNameBlock _metaClassNameBlock;

	public NameMetaClassNameBlock( ICompareEnvironment compareEnvironment) {
		super( compareEnvironment );
		_nameBlock = new NameBlock( compareEnvironment );
		_metaClassNameBlock = new MetaClassNameBlock(compareEnvironment);
	}

	@Override
	protected boolean isIdentical(MDFObject artifactModel1,
			MDFObject artifactInModel2) {
		// Short-circuit: the meta class is checked only after the names agree.
		if( _nameBlock.isIdentical( artifactModel1 , artifactInModel2)
		        && _metaClassNameBlock.isIdentical( artifactModel1, artifactInModel2 ) ){
			return true;
		}
		return false;

   }
}
