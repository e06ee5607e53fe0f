package vi.mdf.nodsl.modeling.util.filter;

import javax.jmi.reflect.RefObject;

/**
 * A filter which checks whether all filtered elements can be
 * read by the user.
 */
public abstract class AbstractNotReadableFilter implements IFilterExtension<RefObject>
{
    /**
     * Returns null when the object lacks read access; a null object throws.
     */
    protected RefObject filterNotReadable(final RefObject object)
    {
        if (!object.hasReadAccess())
        {
            return null;
        }
        return object;
    }
}
