/*
 * Matches one model-1 object against the model-2 candidates with a pairwise test.
 * calculateIdentityMatches keeps each model-2 element for which the subclass's isIdentical returns
 * true, in iteration order, and wraps the kept list with ModelCompareUtil.build. The inherited
 * calculateBlock then accepts a single valid survivor or passes the survivors to the next block.
 */
package vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity;

import java.util.ArrayList;
import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.IIdentityFunctionModelInfo;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.IIdentityFunctionMatch;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ModelCompareUtil;
import vi.mdf.nodsl.modeling.util.modelcompare.module.AbstractIdentityFunctionBlock;

public abstract class AbstractNameIdentityFunctionBlock extends AbstractIdentityFunctionBlock {

	public AbstractNameIdentityFunctionBlock( ICompareEnvironment compareEnvironment ) {
		super( compareEnvironment );
	}

	@Override
	protected Collection<IIdentityFunctionMatch> calculateIdentityMatches(
	        IIdentityFunctionModelInfo modelInfo) {
		Collection<MDFObject> matches = new ArrayList<MDFObject>() ;

		for( MDFObject artifactModel2 : modelInfo.getModel2() ){
			if( isIdentical( modelInfo.getModel1MdfObject(), artifactModel2) ){
				matches.add( artifactModel2 );
			}
		}

		return ModelCompareUtil.build( matches );
	}

	/**
	 * Subclasses decide identity for one pair; the model-1 object always comes first.
	 */
	protected abstract boolean isIdentical(MDFObject artifactModel1
			, MDFObject artifactInModel2);
}
