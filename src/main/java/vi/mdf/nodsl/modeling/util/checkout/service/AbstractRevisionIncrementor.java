/*
 * Base for revision incrementors: the target revision text is the decimal form of the subclass's
 * getRevisionValue(), and toString appends that text to the inherited description.
 */
package vi.mdf.nodsl.modeling.util.checkout.service;

public abstract class AbstractRevisionIncrementor implements INewRevisionProvidingRevisionIncrementor
{
    public AbstractRevisionIncrementor()
    {
        super();
    }

    @Override
    public String toString()
    {
        String superValue = super.toString();
        String retVal =  superValue + " _new revision: " +getTargetRevisionValueString();
		return retVal;
    }

    @Override
    public String getTargetRevisionValueString()
    {
        return String.valueOf(getRevisionValue());
    }
}
