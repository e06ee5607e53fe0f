package vi.mdf.nodsl.modeling.util.modelcompare.module;

import java.util.Collection;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.AbstractBaseIdentityFunction;
import vi.mdf.nodsl.modeling.util.modelcompare.IIdentityFunctionModelInfo;
import vi.mdf.nodsl.modeling.util.modelcompare.IdentityFunctionModelInfo;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.IIdentityFunctionMatch;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ModelCompareUtil;

/**
 * Chain of blocks: each block narrows the model-2 candidates for one model-1 object and hands what
 * remains to the next block.
 */
public abstract class AbstractIdentityFunctionBlock extends AbstractBaseIdentityFunction implements
		IIdentityFunctionBlock {
	protected IIdentityFunctionBlock _next;

	public AbstractIdentityFunctionBlock(ICompareEnvironment compareEnvironment) {
		super(compareEnvironment);
	}

	@Override
	public Collection<IIdentityFunctionMatch> calculateBlock(IIdentityFunctionModelInfo modelInfo) {
		Collection<MDFObject> matches = null;
		boolean isValidFunctionBlock = isValidFunctionBlock(modelInfo.getModel1MdfObject());
		if (isValidFunctionBlock) {
         // TODO hier koennte man vielleicht rausgehen, sobald ein match gefunden wurde
				Collection<IIdentityFunctionMatch> identityMatches = calculateIdentityMatches(modelInfo);
				matches = ModelCompareUtil.buildMDF(identityMatches);
		} else {
			// A block that does not apply to this model-1 object passes the candidates on
			// unchanged.
			matches = modelInfo.getModel2();
		}

		// Null or empty candidates end the chain with null, meaning no match.
		if (matches != null && matches.size() > 0) {
			// A single remaining candidate is returned only by a non-filtering block and only if
			// isValidMatch accepts it; otherwise it still goes on to the next block.
			if (!isJustFiltering() && matches.size() == 1) {
				MDFObject calculatedMatch = matches.iterator().next();
				boolean validMatch = isValidMatch(modelInfo, calculatedMatch);
				if (validMatch) {
					return ModelCompareUtil.build(matches);
				}
			}

			// Without a next block, several candidates or a rejected single candidate give null.
			IIdentityFunctionBlock function = getNext();
			if (function != null) {
				// The model-1 object and model 1 stay the same; the narrowed candidates become
				// model 2 for the next block.
				IIdentityFunctionModelInfo newModelInfo = new IdentityFunctionModelInfo(
						modelInfo.getModel1MdfObject(), modelInfo.getModel1(), matches);

				return function.calculateBlock(newModelInfo);
			}
		}

		return null;
	}

	protected boolean isValidMatch(IIdentityFunctionModelInfo modelInfo, MDFObject calculatedMatch) {
		return ModelCompareUtil.isValidMatch(modelInfo, calculatedMatch, _compareEnvironment);
	}

	protected abstract Collection<IIdentityFunctionMatch> calculateIdentityMatches(
			IIdentityFunctionModelInfo modelInfo);

	/**
	 * 
	 * @param artifactModel1
	 * @return Liegt keine gültige Implementierung für das FunctionBlock mit den
	 * behandelten Elementen aus der 1. Model im Envionment vor, wird false
	 * geliefert. 
	 */
	protected boolean isValidFunctionBlock(MDFObject artifactModel1) {
		return true;
	}

	@Override
	public void setNext(IIdentityFunctionBlock nextIdentityFunction) {
		this._next = nextIdentityFunction;
	}

	@Override
	public IIdentityFunctionBlock getNext() {
		return this._next;
	}

	/**
	 * @return Indicates that function filters the given model by some chriteria
	 *         and does not provide a 1:1 match for the given MDFObjects in Model1
	 */
	protected boolean isJustFiltering() {
		return false;
	}
}
