/*
 * Answers a checkout validator's questions: is the object a branch, and are children included.
 */
package vi.mdf.nodsl.modeling.util.checkout;

import ru.novosoft.mdf.ext.MDFObject;

public interface ICheckoutValidatorInfoProvider {

    public boolean isBranch (MDFObject mdfObject);

    public boolean isCheckoutWithChildren ();
}
