/*
 * Contract for the links of the inner chain, which decide per MDF object of a composite tree;
 * setNext wires the links and the priority orders them.
 */
package vi.mdf.nodsl.modeling.util.checkout.branchcalculation;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutCompositeTree;
import vi.mdf.nodsl.modeling.util.checkout.data.ICheckoutExecutionParameter;

public interface ICompositeTreeKindCalculator
    extends IPriorityDefiningClass<ICompositeTreeKindCalculator>
{
    /**
     * Ergibt die Branch-Berechnungs-Methode für <i>mdfObject</i>
     */
    ICheckoutExecutionParameter calculate(ICheckoutCompositeTree compositeTree, MDFObject mdfObject);

    /**
     * Setzt den nächsten Berechner in der Kette.
     */
    void setNext(ICompositeTreeKindCalculator next);
}
