/*
 * Defines a chainable matching step: calculateBlock computes matches for one model-1 object, and
 * setNext and getNext link steps so a step can hand its narrowed candidates onward.
 */
package vi.mdf.nodsl.modeling.util.modelcompare.module;

import java.util.Collection;

import vi.mdf.nodsl.modeling.util.modelcompare.ICompareEnvironmentProvider;
import vi.mdf.nodsl.modeling.util.modelcompare.IIdentityFunctionModelInfo;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.IIdentityFunctionMatch;

public interface IIdentityFunctionBlock extends ICompareEnvironmentProvider{
	public Collection<IIdentityFunctionMatch> calculateBlock(IIdentityFunctionModelInfo modelInfo);
	public void setNext(IIdentityFunctionBlock nextIdentityFunction);
	public IIdentityFunctionBlock getNext();
}
