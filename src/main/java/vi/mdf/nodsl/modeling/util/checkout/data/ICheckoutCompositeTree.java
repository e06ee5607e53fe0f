/*
 * Lets calculators read an object's already calculated checkout parameter from its tree.
 */
package vi.mdf.nodsl.modeling.util.checkout.data;

import ru.novosoft.mdf.ext.MDFObject;

public interface ICheckoutCompositeTree
{
    ICheckoutExecutionParameter getCheckoutExecutionParameter(MDFObject mdfObject);
}
