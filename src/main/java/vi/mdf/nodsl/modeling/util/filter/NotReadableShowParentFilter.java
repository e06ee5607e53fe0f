/*
 * Keeps readable objects as they are and replaces an unreadable one with its nearest readable
 * container by walking up the composite chain. Objects with no readable container are dropped.
 */
package vi.mdf.nodsl.modeling.util.filter;

import java.util.Set;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Filters non-readable artifact but, if possible, selects one of its containers which has
 * read access.
 */
public class NotReadableShowParentFilter extends AbstractNotReadableFilter
{
    @Override
    public RefObject filter(final RefObject object, final Set<RefObject> exceptions)
    {
        RefObject filterNotReadable = this.filterNotReadable(object);
        if (filterNotReadable != null)
        {
            return filterNotReadable;
        }
        // Climbs one containment level at a time until a container with read access is found or
        // the top is reached, where the composite is null.
        for (MDFObject parent = ((MDFObject)object).refImmediateComposite();
             parent != null;
             parent = parent.refImmediateComposite())
        {
            RefObject possibleFiltered = this.filterNotReadable(parent);
            if (possibleFiltered != null)
            {
                return possibleFiltered;
            }
        }
        return null;
    }

    public String getMessage()
    {
        // Returns a localized message looked up by its key.
        return Messages.getString("NotReadableShowParentFilter.message");
    }
}
