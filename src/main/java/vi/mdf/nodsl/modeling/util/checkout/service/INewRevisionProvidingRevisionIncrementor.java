/*
 * Revision incrementor that also exposes the target revision as a number and as text.
 */
package vi.mdf.nodsl.modeling.util.checkout.service;

import ru.novosoft.mdf.ext.MDFObject;

public interface INewRevisionProvidingRevisionIncrementor extends MDFObject.IRevisionIncrementor
{
    long getRevisionValue();
    String getTargetRevisionValueString();
}
