package vi.mdf.nodsl.modeling.util.checkout.branchcalculation;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.checkout.BranchCheckoutExecutionMethod;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutCompositeTree;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutExecutionParameter;

public class BranchCalculationUtil
{
    /**
     * Ergibt:
     * <ul>
     * <li>
     * ein Branch Checkout - wenn <i>potentialDefiningArtifact</i> {@link MDFObject#isCheckedout() ausgecheckt} ist;
     * </li>
     * <li>
     * sonst den Checkout-Parameter aus <i>compositeTree</i> (oder <i>null</i>).
     * </li>
     * </ul>
     */
    public static ICheckoutExecutionParameter getCheckoutInfo(
            ICheckoutCompositeTree compositeTree, MDFObject potentialDefiningArtifact)
    {
        final ICheckoutExecutionParameter method;
        // A checked-out artifact takes precedence over any parameter already held in the tree.
        if (potentialDefiningArtifact.isCheckedout())
        {
            /*
             * Ein ausgechecktes Artefakt ist das definierende Artefakt.
             */
            method = BranchCheckoutExecutionMethod.build(potentialDefiningArtifact);

            return method;
        }

        // Null when the object is not in this tree or its parameter has not been set yet.
        ICheckoutExecutionParameter checkoutExecutionParameter = compositeTree.getCheckoutExecutionParameter(potentialDefiningArtifact);

        return checkoutExecutionParameter;
    }
}
