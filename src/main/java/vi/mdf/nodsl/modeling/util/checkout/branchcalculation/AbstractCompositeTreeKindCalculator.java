/*
 * Chain-of-responsibility base like the checkout calculator, but each link is asked about a single
 * MDF object of a composite tree. getData is tried first, and a null result passes the object on
 * to the next link.
 */
package vi.mdf.nodsl.modeling.util.checkout.branchcalculation;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutCompositeTree;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutExecutionParameter;

public abstract class AbstractCompositeTreeKindCalculator implements ICompositeTreeKindCalculator
{
    /**
     * When this is null, an object no link could resolve ends the chain with null.
     */
    protected ICompositeTreeKindCalculator _next;


    public ICompositeTreeKindCalculator getNext()
    {
        return _next;
    }


    @Override
    public void setNext(ICompositeTreeKindCalculator next)
    {
        _next = next;
    }


    @Override
    public ICheckoutExecutionParameter calculate(
            ICheckoutCompositeTree compositeTree, MDFObject mdfObject)
    {
        ICheckoutExecutionParameter retVal = getData(compositeTree, mdfObject);
        if (retVal != null)
        {
            return retVal;
        }

        if (_next != null)
            return _next.calculate(compositeTree, mdfObject);

        return null;
    }


    protected abstract ICheckoutExecutionParameter getData(
            ICheckoutCompositeTree compositeTree, MDFObject mdfObject);


    @Override
    public int compareTo(ICompositeTreeKindCalculator o)
    {
        // Lower priority values sort first.
        return getPriority() - o.getPriority();
    }
}
