package vi.mdf.nodsl.modeling.util.filter;

import java.util.ArrayList;
import java.util.List;

public class GenericObjectFilter<T>
{
    protected List<IGenericFilterExtension<T>> _filters = new ArrayList<IGenericFilterExtension<T>>();

    public GenericObjectFilter(List<IGenericFilterExtension<T>> filterExtensions)
    {
        // The filter list is copied at construction; a null list throws.
        this._filters.addAll(filterExtensions);
    }

    /**
     * Iterates over the list of filter and applies each.<br>
     * 
     * @param object the object to filter
     * 
     * @return the filtered object or <code>null</code> if it has been filtered out
     */
    public T filter(T object)
    {
        // Filters run in list order, each on the previous result. The first null rejects the
        // object and skips the remaining filters; a replacement is passed on.
        T objectToFilter = object;

        for (IGenericFilterExtension<T> filter : this._filters)
        {
            T filteredObject = filter.filter(objectToFilter);

            if (filteredObject == null)
            {
                return null; // object was filtered out
            }
            else if (filteredObject != objectToFilter)
            {
                objectToFilter = filteredObject;
            }
        }

        return objectToFilter;
    }

}
