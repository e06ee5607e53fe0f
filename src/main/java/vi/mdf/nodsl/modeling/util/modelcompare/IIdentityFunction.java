package vi.mdf.nodsl.modeling.util.modelcompare;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.IIdentityFunctionMatch;

/** 
 * Identity functions are used to calculate matches for modelObjects (= modelElements).
 * The interfaces determines the functionality to calculate a match related to a modelObject.
 * It contains a modelInfo with all required data.
 * Furthermore, the interface allows to setup a chain of identityFunctions (used to build a chain
 * of responsibility where the next function in the chain is executed in case no matches are found
 * in the previous step).
 */
public interface IIdentityFunction extends ICompareEnvironmentProvider
{
	/** 
	 * <p>Calculate a match for the modelObject specified in the modelInfo.</p>
	 * <p>E.g. select all modelObjects of the type filterExpression, and use the provided weightedExpressions
	 * to determine matches.</p> 
	 */
	IIdentityFunctionMatch calculate(IIdentityFunctionModelInfo modelInfo);
	
	/** 
	 * Assign the next identity function in a chain of identityFunctions used to find matches.
	 */
	void setNext(IIdentityFunction nextIdentityFunction);
}
