package vi.mdf.nodsl.modeling.util.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * This class is a filter straight.<br>
 * It takes several filters and executes them according in the order which was given when the filter was added.
 * 
 *
 * @param <T>
 */
public class MultiFilterExtension<T> implements IFilterExtension<T>
{
    /**
     * Filters run in insertion order; duplicates are kept and run twice.
     */
    private Collection<IFilterExtension<T>> _filters = new ArrayList<IFilterExtension<T>>();

    /**
     * Add a filter to the group of already known filters
     * 
     * @param filter
     */
    public void addFilter(IFilterExtension<T> filter)
    {
        this._filters.add(filter);
    }

    @Override
    public T filter(T object, Set<T> exceptions)
    {
        // Each filter receives the previous result and the same exceptions set; the first null
        // ends the chain. With no filters added, the input is returned unchanged.
        T filteredObject = object;
        for (IFilterExtension<T> filter : this._filters)
        {
            filteredObject = filter.filter(filteredObject, exceptions);
            if (filteredObject == null)
            {
                return null;
            }
        }
        return filteredObject;
    }

    /**
     * Adds a collection of filters to the existing list of filters
     * 
     * @param filters the collection of filters to add
     */
    public void addFilter(Collection<IFilterExtension<T>> filters)
    {
        // A null collection adds nothing.
        if (filters == null)
        {
            return;
        }
        this._filters.addAll(filters);
    }
}
