package vi.mdf.nodsl.modeling.util.filter;

import javax.jmi.reflect.RefObject;

/**
 * This class provides a simple filter which determines whether
 * a given object is accepted or not.
 */
public abstract class AbstractJustCheckingFilterExtension extends AbstractRefObjectFilterExtension
{
    @Override
    protected RefObject filter(final RefObject object)
    {
        // Never substitutes another object: returns the input when it is valid, otherwise null.
        return this.isValid(object) ? object : null;
    }

    protected abstract boolean isValid(RefObject object);
}
