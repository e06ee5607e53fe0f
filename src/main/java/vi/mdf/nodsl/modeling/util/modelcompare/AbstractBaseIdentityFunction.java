/*
 * Holds the compare environment passed at construction and exposes it to subclasses and through
 * getCompareEnvironment.
 */
package vi.mdf.nodsl.modeling.util.modelcompare;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;

public abstract class AbstractBaseIdentityFunction implements ICompareEnvironmentProvider
{
	protected ICompareEnvironment _compareEnvironment;
	
	public AbstractBaseIdentityFunction(ICompareEnvironment compareEnvironment)
	{
		_compareEnvironment = compareEnvironment;
	}

	@Override
	public ICompareEnvironment getCompareEnvironment()
	{
		return _compareEnvironment;
	}
}
