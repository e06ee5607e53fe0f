/*
 * Finds the checkout parameter for an object by climbing its containment chain. Starting at the
 * object itself, each ancestor that is a container root is passed to the composite-tree calculator
 * chain, and the first non-null answer wins. When no root answers, the fallback at the end is
 * used.
 */
package vi.mdf.nodsl.modeling.util.checkout.branchcalculation;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.checkout.BranchCheckoutExecutionMethod;
import vi.mdf.nodsl.modeling.util.checkout.CheckoutKindCalculatorBuilder;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutCompositeTree;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutExecutionParameter;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutInformationMdfObject;

public class CompositeTreeCheckoutKindCalculator extends AbstractCheckoutKindCalculator
{
    private ICompositeTreeKindCalculator _compositeTreeCheckoutKindCalculator;

    public CompositeTreeCheckoutKindCalculator()
    {
        // Builds its own inner chain once per instance, and every calculation reuses it.
        _compositeTreeCheckoutKindCalculator = CheckoutKindCalculatorBuilder.buildCompositeCalculators();
    }


    @Override
    public int getPriority()
    {
        // Fixed priority used by compareTo when calculators are ordered.
        return 100;
    }


    @Override
    protected ICheckoutExecutionParameter calculateConcrete(ICheckoutCompositeTree compositeTree, ICheckoutInformationMdfObject checkoutInformationObject)
    {
        return executeToTop(compositeTree, checkoutInformationObject);
    }


    /**
     * Wir versuchen potentielle definierende Artefakte bis zur Root zu finden.
     */
    private ICheckoutExecutionParameter executeToTop(ICheckoutCompositeTree compositeTree, ICheckoutInformationMdfObject checkoutInformationObject)
    {
        ICheckoutExecutionParameter retVal = null;

        MDFObject mdfObject = checkoutInformationObject.getMdfObject();

        MDFObject parent = mdfObject;
        while (parent != null)
        {
            // Objects that are not container roots are skipped but still climbed through, so the
            // object itself is asked only if it is a root.
            if (parent.mdfIsMDFContainerRoot())
            {
                retVal = _compositeTreeCheckoutKindCalculator.calculate(compositeTree, parent);
                if (retVal != null)
                {
                    break;
                }
            }
            // An object with no immediate composite yields null and ends the walk.
            parent = parent.refImmediateComposite();
        }

        if (retVal == null)
        {
            // Kein definierendes Artefakt gefunden: Branch mit leerem Namen.
            retVal = BranchCheckoutExecutionMethod.build("");
        }

        return retVal;
    }
}
