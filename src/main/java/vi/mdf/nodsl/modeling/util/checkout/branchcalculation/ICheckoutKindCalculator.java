/*
 * Contract for one link in the prioritized chain that turns a composite tree and one object's
 * checkout information into a checkout parameter.
 */
package vi.mdf.nodsl.modeling.util.checkout.branchcalculation;

import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutCompositeTree;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutExecutionParameter;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutInformationMdfObject;

/**
 * Rechnet die für den Checkout notwendigen Informationen aus.
 *
 */
public interface ICheckoutKindCalculator
    extends IPriorityDefiningClass<ICheckoutKindCalculator>
{
    /**
     * Null means no link in the chain could decide.
     */
    ICheckoutExecutionParameter calculate(ICheckoutCompositeTree compositeTree, ICheckoutInformationMdfObject checkoutInformationObject);

    void setNext(ICheckoutKindCalculator next);
}
