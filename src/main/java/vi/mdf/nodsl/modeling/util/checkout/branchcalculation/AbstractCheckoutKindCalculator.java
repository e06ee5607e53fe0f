/*
 * Base for a chain of checkout calculators. Each link first tries its own calculateConcrete. Only
 * when that yields null does it hand the same tree and information object to the next link, which
 * is set through setNext. Links can be ordered by getPriority.
 */
package vi.mdf.nodsl.modeling.util.checkout.branchcalculation;

import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutCompositeTree;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutExecutionParameter;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutInformationMdfObject;

public abstract class AbstractCheckoutKindCalculator implements ICheckoutKindCalculator
{
    /**
     * Null at the end of the chain, in which case calculate returns null.
     */
    protected ICheckoutKindCalculator _next;


    public ICheckoutKindCalculator getNext()
    {
        return _next;
    }


    @Override
    public void setNext(ICheckoutKindCalculator next)
    {
        _next = next;
    }


    @Override
    public ICheckoutExecutionParameter calculate(
            ICheckoutCompositeTree compositeTree,
            ICheckoutInformationMdfObject checkoutInformationObject)
    {
        ICheckoutExecutionParameter retVal = calculateConcrete(compositeTree, checkoutInformationObject);
        if (retVal != null)
        {
            return retVal;
        }

        if (_next != null)
            return _next.calculate(compositeTree, checkoutInformationObject);

        return null;
    }


    protected abstract ICheckoutExecutionParameter calculateConcrete(
            ICheckoutCompositeTree compositeTree,
            ICheckoutInformationMdfObject checkoutInformationObject);


    @Override
    public int compareTo(ICheckoutKindCalculator o)
    {
        // Sorts ascending by priority: priorities 10 and 100 give -90, so in a natural sort the
        // lower-priority calculator comes first.
        return getPriority() - o.getPriority();
    }
}
