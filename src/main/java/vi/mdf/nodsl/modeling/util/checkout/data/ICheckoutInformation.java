/*
 * Looks up a checked-out object's information, either the whole entry or just its calculated
 * parameter.
 */
package vi.mdf.nodsl.modeling.util.checkout.data;

import ru.novosoft.mdf.ext.MDFObject;

public interface ICheckoutInformation
{
    ICheckoutExecutionParameter getInformationFor(MDFObject mdfObject);

    ICheckoutInformationMdfObject getInformationObjectFor(MDFObject mdfObject);
}
