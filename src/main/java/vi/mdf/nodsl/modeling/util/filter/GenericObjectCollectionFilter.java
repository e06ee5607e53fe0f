/*
 * Filters a list lazily through the inherited filter chain and caches the accepted results as
 * elements are consumed. Full retrieval and iteration both pull from one shared source iterator,
 * so each element is filtered at most once and later calls or iterators reuse the cache. Elements
 * rejected by the chain are skipped silently.
 */
package vi.mdf.nodsl.modeling.util.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GenericObjectCollectionFilter<T> extends GenericObjectFilter<T> implements Iterable<T>
{
    private List<T>                    _unfilteredElements;
    private List<T>                    _filteredElements = new ArrayList<T>();
    private Iterator<T> _unfilteredIterator;

    public GenericObjectCollectionFilter(List<IGenericFilterExtension<T>> filterExtensions, List<T> elementsToFilter)
    {
        super(filterExtensions);
        this._unfilteredElements = elementsToFilter;
        // The iterator is created once here, so changes to the source list after construction may
        // make it throw on its next step.
        this._unfilteredIterator = this._unfilteredElements.iterator();
    }

    /**
     * Filters the next uniltered element.
     * 
     * @return <code>true</code> if the method could filter an element, or <code>false</code> if there was no more element to filter.
     */
    private boolean filterNextElement()
    {
        T next;
        T filtered;
        // Loops past rejected elements until one passes the chain or the source runs out; only an
        // accepted element is appended.
        do
        {
            if (!this._unfilteredIterator.hasNext())
            {
                return false;
            }
            next = this._unfilteredIterator.next();
            filtered = this.filter(next);
        }
        while (filtered == null);

        this._filteredElements.add(filtered);

        return true;
    }

    public List<T> getFilteredElements()
    {
        // Drains the source; afterwards the cache holds every accepted element in source order.
        while (this.filterNextElement())
        {
        }

        return Collections.unmodifiableList(this._filteredElements);
    }

    public List<T> getUnfilteredElements()
    {
        return Collections.unmodifiableList(this._unfilteredElements);
    }

    @Override
    public Iterator<T> iterator()
    {
        return new FilterIterator();
    }

    private class FilterIterator implements Iterator<T>
    {
        /**
         * Position in the shared cache; each iterator keeps its own, so several iterators see the
         * same sequence.
         */
        private int _index = 0;
        
        @Override
        public boolean hasNext()
        {
            if (this._index < GenericObjectCollectionFilter.this._filteredElements.size())
            {
                return true;
            }

            // When the cache is used up, one more element is filtered on demand; a true result
            // means the cache grew by exactly one.
            if (GenericObjectCollectionFilter.this.filterNextElement())
            {
                return true;
            }
            
            return false;
        }

        @Override
        public T next()
        {
            // Relies on hasNext having been called first, because the cache may not yet hold the
            // element at this index.
            return GenericObjectCollectionFilter.this._filteredElements.get(this._index++);
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
}
