/*
 * Composite-tree link that treats a checked-out object as its own defining artifact and otherwise
 * reuses the parameter already recorded for it in the tree.
 */
package vi.mdf.nodsl.modeling.util.checkout.branchcalculation;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutCompositeTree;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutExecutionParameter;

public class DefaultCheckoutKindCalculator extends AbstractCompositeTreeKindCalculator
{
    @Override
    public ICheckoutExecutionParameter getData(ICheckoutCompositeTree compositeTree, MDFObject mdfObject)
    {
        ICheckoutExecutionParameter checkoutInfo = BranchCalculationUtil.getCheckoutInfo(compositeTree, mdfObject);
        // A null result lets the next link try.
        if (checkoutInfo != null)
            return checkoutInfo;

        return null;
    }


    @Override
    public int getPriority()
    {
        return 10;
    }
}
