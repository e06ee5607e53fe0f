package vi.mdf.nodsl.modeling.util.filter;

import java.util.Set;

import javax.jmi.reflect.RefObject;

/**
 * This utility implements the {@link IFilterExtension} interface and
 * provides an additional abstract method for filtering where only
 * a {@link RefObject} is relevant.
 */
public abstract class AbstractRefObjectFilterExtension implements IFilterExtension<RefObject>
{
    /**
     * Another filter implementation. The parameter {@code exceptions} is irrelevant
     * in this particular case.
     */
    @Override
    public RefObject filter(final RefObject object, final Set<RefObject> exceptions)
    {
        // The exceptions set is never read or modified here, so subclasses decide on the object
        // alone. Returning a different object than the input replaces it for later filters in a
        // chain.
        return this.filter(object);
    }

    /**
     * Filters the specified object. If {@code null} is returned, the object
     * will be removed from the collection of regarded elements.
     * @param object The {@code RefObject} to be filtered.
     * @return The object to be kept in the collection of regarded elements.
     * Returns {@code null} if the object shall be discarded.
     */
    protected abstract RefObject filter(RefObject object);
}
