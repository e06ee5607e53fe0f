package vi.mdf.nodsl.modeling.util.filter;

import aquintos.utilities.collections.HashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * This abstract gives basic functionality to filter a list of elements which have to adhere to certain criteria.
 * Methods which are contained by this class are to apply a set of filter to each element of the given list and to execute
 * a specified method for each element which has successfully passed through all filters.<br>
 * 
 * @param <T> the type of element this filter can process
 */
public abstract class AbstractCollectionFilter<T>   
{
    // The list of registered filters
    protected List<IFilterExtension<T>> _filters = new ArrayList<IFilterExtension<T>>();
    // The unfiltered list
    private List<T>               _unfilteredElements;
    // A list of elements that shall be returned without any filtering
    private List<T>               _elementsToIgnore;
    // The list of filtered elements
    private List<T>               _filteredElements = new ArrayList<T>();
    // List of exceptions
    private Set<T>                _exceptions;
    // The current index of the next element to filter
    private int                _currentIndex     = 0;
    
    /**
     * Constructor
     * 
     * @param filterExtensions the list of filter to apply
     * @param elementsToFilter the list of elements to filter
     */
    public AbstractCollectionFilter( List<IFilterExtension<T>> filterExtensions, List<T> elementsToFilter )
    {
        // Ignored elements default to an empty immutable list, so nothing is appended to the
        // result.
        this._filters.addAll(filterExtensions); 
        // The source list is kept by reference, not copied, so caller changes affect later calls.
        this._unfilteredElements = elementsToFilter;
        this._exceptions = new HashSet<T>();
        this._elementsToIgnore = Collections.emptyList();
    }
    
    /**
     * Constructor
     * 
     * @param filterExtensions the list of filter to apply
     * @param elementsToFilter the list of elements to filter
     * @param elementsToIgnore a list of elements which shall be returned without any filtering when the result is collected
     */
    public AbstractCollectionFilter(List<IFilterExtension<T>> filterExtensions, List<T> elementsToFilter, List<T> elementsToIgnore)
    {
        this._filters.addAll(filterExtensions);
        this._unfilteredElements = elementsToFilter;
        this._exceptions = new HashSet<T>();
        this._elementsToIgnore = elementsToIgnore;
    }

    /**
     * This method will be executed for each object that has successfully passed through all filters
     * 
     * @param refObject represents the MofClass
     */
    protected abstract T execute( T refObject );

    /**
     * Iterates over the list of filter and applies each.<br>
     * 
     * @param refObject the object to filter
     * 
     * @return the filtered object or <code>null</code> if it has been filtered out
     */
    protected T filter( T refObject )
    {
        // Filters run in registration order, each on the previous result. The first null stops the
        // chain, and a replacement object is what later filters see.
        T objectToFilter = refObject;
        
        for (IFilterExtension<T> filter : this._filters)
        {
            T filteredObject = filter.filter(objectToFilter, this._exceptions);
                            
            if ( filteredObject == null ) 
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

    /**
     * Filters the unfiltered elements until <code>maxElements</code> were filtered
     * 
     * @return the list of filtered elements, may be shorter that <code>maxElements</code> if there were not enough unfiltered elements
     */
    public List<T> getFilteredElements( int maxElements )
    {
        // Resumes at _currentIndex, so each call continues where the previous call stopped instead
        // of starting over.
        ListIterator<T> unfilteredIterator = this._unfilteredElements.listIterator(this._currentIndex);
        // Size before this call; filterAdditional runs only if this call added elements.
        int oldSize = this._filteredElements.size();
        
        // maxElements limits the total accumulated list, not the elements added by this call.
        // Example: after a call with 5 returned 5 elements, a call with 8 collects until 8 and
        // returns all 8.
        while ((this._filteredElements.size() < maxElements) && (this._currentIndex < this._unfilteredElements.size()) && unfilteredIterator.hasNext() )
        {
            T elementToFilter = unfilteredIterator.next();
            // The index advances before execute, so an element is never revisited even if execute
            // returns null or throws.
            this._currentIndex = unfilteredIterator.nextIndex();

            // Null entries are skipped without calling execute.
            if ( elementToFilter == null )
            {
                continue;                    
            }
           
            T filterResult = execute(elementToFilter);
            if (filterResult != null)
            {
                this._filteredElements.add(filterResult);
            }
        }
        
        if (this._filteredElements.size() > oldSize)
        {
            // filterAdditional receives the whole accumulated list, including elements from
            // earlier calls, and its result replaces the stored list.
            this._filteredElements = this.filterAdditional(this._filteredElements);
        }
        
        // Now collect the elements that should be ignored and add them to the result
        if (this._elementsToIgnore != null)
        {
            // Ignored elements are appended to the stored list, so they stay for later calls and
            // count toward maxElements; contains keeps them from being added twice.
            for (T t : this._elementsToIgnore)
            {
                if (!this._filteredElements.contains(t))
                {
                    this._filteredElements.add(t);
                }
            }
        }
        
        // Sublist may be shorter
        int endPoint = this._filteredElements.size() > maxElements ? maxElements : this._filteredElements.size();

        // subList is a view on the internal list, not a copy.
        return this._filteredElements.subList(0, endPoint);
    }
    
    /**
     * Filters the given list additionally.
     * If the list was changed by a filter this method is applied.
     * Per default the filtered elements will be returned. 
     * <b>In this implementation this method is just for override and all subclasses that override this are responsible for themselves</b>
     * 
     * @param filteredElements the elements to filter additionally
     * 
     * @return the filtered list
     */
    protected List<T> filterAdditional(List<T> filteredElements)
    {
        return filteredElements;
    }

    /**
     * Filters all unfiltered members
     * 
     * @return all members that have passed the filters
     * @see getFilteredElements(int)
     */
    public List<T> getFilteredElements()
    {
        // Uses the source size as limit, so ignored elements appended on top can be cut off from
        // the result.
        return this.getFilteredElements(this._unfilteredElements.size());
    }

    /**
     * Returns an unmodifiable list of the unfiltered elements
     * 
     * @return the unfiltered elements
     */
    public List<T> getUnfilteredElements()
    {
        return Collections.unmodifiableList(this._unfilteredElements);
    }

    /**
     * Adds a filter to the list of filters
     * 
     * @param filter the extension to add
     */
    public void addFilterExtension(IFilterExtension<T> filter)
    {
        this._filters.add(filter);
    }
    
    /**
     * Returns the list of filters known by this filter.
     * 
     * @return the filters, will never be <code>null</code>
     */
    public List<IFilterExtension<T>> getFilters()
    {
        return Collections.unmodifiableList(this._filters);
    }
}
