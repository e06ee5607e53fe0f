package vi.mdf.nodsl.modeling.util.modelcompare;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;

/** 
 * Interface to get the implementation of the interface ICompareEnvironment. This way, the environment
 * (= the neighbourhoods which are used to determine matches) in case of calculating matches is provided.
 */
public interface ICompareEnvironmentProvider
{
	/**
	 * Source of the environment used to determine matches.
	 */
	ICompareEnvironment getCompareEnvironment();
}
