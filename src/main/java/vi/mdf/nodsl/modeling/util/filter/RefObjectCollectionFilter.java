/*
 * Adapts the generic collection filter to RefObject elements. The constructors pass one or several
 * filter extensions, together with the object list, to the superclass. The static helper copies
 * any RefObject collection into a new list, wraps the varargs extensions in a list, and returns
 * the superclass's filtered result.
 */
package vi.mdf.nodsl.modeling.util.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.jmi.reflect.RefObject;

public class RefObjectCollectionFilter extends AbstractCollectionFilter<RefObject> {

    public RefObjectCollectionFilter(IFilterExtension<RefObject> filter, List<RefObject> objects) {
        super(Collections.singletonList(filter), objects);
    }

    public RefObjectCollectionFilter(List<IFilterExtension<RefObject>> filters, List<RefObject> objects) {
        super(filters, objects);
    }

    @Override
    protected RefObject execute(RefObject element) {
        return filter(element);
    }

    @SuppressWarnings("unchecked")
    public static List<RefObject> filter(
        Collection<? extends RefObject> objects, IFilterExtension<RefObject>... extensions) {

        // Copying widens a collection of a RefObject subtype into the List<RefObject> that the
        // constructor requires.
        List<RefObject> list = new ArrayList<>();
        for (RefObject object : objects) {

            list.add(object);
        }

        RefObjectCollectionFilter filter =
            new RefObjectCollectionFilter(new ArrayList<>(Arrays.asList(extensions)), list);
        return filter.getFilteredElements();
    }
}
