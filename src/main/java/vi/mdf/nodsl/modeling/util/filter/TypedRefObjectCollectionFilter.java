/*
 * Adds a result type to the RefObject collection filter. The constructor copies the input into a
 * List<RefObject>, turning null into an empty list, and hands it to the superclass with one
 * extension. getTypedFilteredElements then keeps only the filtered elements whose runtime class
 * fits the stored type.
 */
package vi.mdf.nodsl.modeling.util.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.jmi.reflect.RefObject;

public class TypedRefObjectCollectionFilter<T extends RefObject> extends RefObjectCollectionFilter {

    private Class<T> _clazz;

    public TypedRefObjectCollectionFilter(IFilterExtension<RefObject> filter, Collection<? extends RefObject> objects,
            Class<T> clazz) {
        super(filter, getColl(objects));
        _clazz = clazz;
    }

    private static List<RefObject> getColl(Collection<? extends RefObject> objects) {
        List<RefObject> newList = new ArrayList<>();
        if (objects == null) {
            return newList;
        }
        for (RefObject refObject : objects) {
            newList.add(refObject);
        }
        return newList;
    }

    @SuppressWarnings("unchecked")
    public List<T> getTypedFilteredElements() {
        List<T> retVal = new ArrayList<>();
        List<RefObject> filteredElements = getFilteredElements();
        for (RefObject refObject : filteredElements) {
            // isAssignableFrom accepts subclasses and implementers of _clazz, so the unchecked
            // cast to T below holds for every kept element.
            if (_clazz.isAssignableFrom(refObject.getClass())) {
                retVal.add((T) refObject);
            }
        }

        return retVal;
    }
}
