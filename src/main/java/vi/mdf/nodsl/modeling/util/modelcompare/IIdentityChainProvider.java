package vi.mdf.nodsl.modeling.util.modelcompare;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;

/** 
 * This interface is used to pass the implementation of the interface IIdentityFunction together with
 * the implementation of the interface ICompareEnvironment. The class that implements this interface
 * defines the chain of the used identityFunctions used to calculate modelObject matches. The
 * compareEnvironment defines the neighbourhoods and/or identity chains provided for the artifact expressions.
 */
public interface IIdentityChainProvider
{
	/**
	 * Returns the head of a chain of identity functions bound to the given environment. Matching
	 * starts from this head.
	 */
	IIdentityFunction createChain(ICompareEnvironment compareEnvironment);
}
