package vi.mdf.nodsl.modeling.util.modelcompare;

import java.util.Collection;
import java.util.List;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ChainHelper;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.IIdentityFunctionMatch;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ModelCompareUtil;
import vi.mdf.nodsl.modeling.util.modelcompare.module.IIdentityFunctionBlock;

/**
 * <p>Implementation of the interface IIdentityFunction to calculate a match for a modelObject.
 * The class provides a chain of responsibility. For calculating, a chain of functions is used. This chain of functions
 * is defined in the extending class via overriding the method 'getMembers'.
 */
public abstract class AbstractIdentityFunction extends AbstractBaseIdentityFunction implements IIdentityFunction
{
	protected IIdentityFunction _next;  // builds a chain of responsibility
	
	public AbstractIdentityFunction(ICompareEnvironment compareEnvironment)
	{
		super(compareEnvironment);
	}

	/** 
	 * Calculate Match: Hand over the modelInfo object to the calculate method of the next class/method
	 * in the chain.
	 */
	@Override
	public IIdentityFunctionMatch calculate(IIdentityFunctionModelInfo modelInfo)
	{
		// Any non-null result from this function's own chain ends the search here, even if it is
		// empty or ambiguous. Only null hands over to _next.
		Collection<IIdentityFunctionMatch> calculatedMatches = calculateIdentityMatches(modelInfo);
		
		if(calculatedMatches != null)
		{
			// A result is returned only when there is exactly one candidate that also passes
			// validation. Otherwise null is returned and _next is not consulted.
			if (calculatedMatches.size() == 1)
			{
				IIdentityFunctionMatch calculatedMatch = calculatedMatches.iterator().next();
				boolean validMatch = isValidMatch(modelInfo, calculatedMatch);
				if (validMatch)
					return calculatedMatch;
			}
			return null;
		}

		// At the end of the chain, the result is null.
		if(_next != null)
			return _next.calculate(modelInfo);

		return null;
	}

	/** 
	 * Check whether the calculated match is a valid match.
	 */
	protected boolean isValidMatch(IIdentityFunctionModelInfo modelInfo, IIdentityFunctionMatch calculatedMatch)
	{
		boolean validMatch = ModelCompareUtil.isValidMatch(modelInfo, calculatedMatch, _compareEnvironment);
		return validMatch;
	}
	
	/** 
	 * Hand over the modelInfo object to the method 'calculateBlock' of this chain of functions
	 * and calculate the matches.
	 */
	protected Collection<IIdentityFunctionMatch> calculateIdentityMatches(IIdentityFunctionModelInfo modelInfo)
	{
		// The block chain is rebuilt from getMembers on every call.
		IIdentityFunctionBlock chain = getChain(modelInfo);
		Collection<IIdentityFunctionMatch> calculate = chain.calculateBlock(modelInfo);
		return calculate;
	}

	/** 
	 * This method defines a chain of functions which is used to find a match for an artifact
	 * (the modelObject). 
	 * 
	 * In case there is no match in the first step, the next function in the chain is executed. 
	 */
	private IIdentityFunctionBlock getChain(IIdentityFunctionModelInfo modelInfo)	
	{
		// Chain der Identity Functions
		ICompareEnvironment compareEnvironment = getCompareEnvironment();
		List<IIdentityFunctionBlock> members = getMembers(compareEnvironment, modelInfo);
		ChainHelper.connectChainIFB(members);
		// getMembers must return a non-empty list. The first member is the entry point of the
		// linked chain.
		IIdentityFunctionBlock retVal = members.get(0);
		return retVal;
	}

	@Override
	public void setNext(IIdentityFunction nextIdentityFunction)
	{
		_next = nextIdentityFunction;
	}

	/**
	 * May depend on modelInfo, so each model object can get its own chain.
	 */
	protected abstract List<IIdentityFunctionBlock> getMembers(ICompareEnvironment compareEnvironment, IIdentityFunctionModelInfo modelInfo);
}
