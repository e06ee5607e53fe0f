/*
 * Gathers loaded instances of one model class that sit under loaded instances of one or more
 * parent classes, with an optional filter. For each parent class, every loaded parent instance is
 * fetched from the outermost package. Then every loaded instance of the target class under that
 * parent is fetched and kept if the filter passes it. All three constructors funnel into the last
 * one, so a single parent becomes a singleton collection.
 */
package vi.mdf.nodsl.modeling.util;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.util.filter.IFilterExtension;

public class AllInstancesProvider {

    private MDFOutermostPackage _outermostPackage;
    /**
     * Must not be null: getAllInstances iterates it directly.
     */
    private Collection<Class<? extends MDFClass<? extends MDFObject>>> _parents;
    protected Class<? extends MDFClass<? extends MDFObject>> _clazz;
    /**
     * Null means every found instance is kept.
     */
    private IFilterExtension _filter = null;

    public AllInstancesProvider(MDFOutermostPackage outermostPackage, Class<? extends MDFClass<? extends MDFObject>> parent,
            Class<? extends MDFClass<? extends MDFObject>> clazz) {
        this(outermostPackage, parent, clazz, null);
    }

    public AllInstancesProvider(MDFOutermostPackage outermostPackage, Class<? extends MDFClass<? extends MDFObject>> parent,
            Class<? extends MDFClass<? extends MDFObject>> clazz, IFilterExtension filter) {
        this(outermostPackage, Collections.singleton(parent), clazz, filter);
    }

    public AllInstancesProvider(MDFOutermostPackage outermostPackage,
            Collection<Class<? extends MDFClass<? extends MDFObject>>> parents,
            Class<? extends MDFClass<? extends MDFObject>> clazz, IFilterExtension filter) {
        _outermostPackage = outermostPackage;
        _parents = parents;
        _clazz = clazz;
        _filter = filter;
    }

    /**
     * Results are appended in parent order with no de-duplication, so an instance found under two
     * parents appears twice.
     */
    public List<MDFObject> getAllInstances() {

        final List<MDFObject> retVal = new ArrayList<MDFObject>();

        for (Class<? extends MDFClass<? extends MDFObject>> parentClass : _parents) {
            MDFObjectUtil.getAllLoadedOfTypeSafe(_outermostPackage, (Class<? extends MDFClass<MDFObject>>) parentClass).forEach(parent -> {

                MDFObjectUtil.getAllLoadedOfType(_outermostPackage, (Class<? extends MDFClass<MDFObject>>) _clazz, parent).forEach(mdfObject -> {

                    // Only the null check on the filter's result matters. The original instance is
                    // what gets added, not the returned object.
                    MDFObject filter = filter(mdfObject);

                    if (filter != null) {
                        retVal.add(mdfObject);
                    }

                });

            });
        }

        return retVal;

    }

    private MDFObject filter(MDFObject mdfObject) {

        if (_filter == null) {
            // kein filter
            return mdfObject;
        } else {
            // A fresh empty set is passed on each call, so no filter state carries over from one
            // instance to the next.
            MDFObject filter = (MDFObject)_filter.filter(mdfObject, new HashSet<MDFObject>());
            return filter;
        }
    }

}
