/*
 * Stateful filter that passes each object the first time it is seen and drops every later
 * occurrence.
 */
package vi.mdf.nodsl.modeling.util.filter;

import aquintos.utilities.collections.HashSet;

import java.util.Set;

import javax.jmi.reflect.RefObject;

/**
 * Filter to filter duplicate artifacts.
 */
public class DuplicateFilter implements IFilterExtension<RefObject>
{
    /**
     * Remembers every object passed so far for the lifetime of this instance, so reusing it drops
     * objects seen in earlier runs.
     */
    private Set<RefObject> _set = new HashSet<>();

    @Override
    public RefObject filter( RefObject object, Set<RefObject> exceptions )
    {
        if (_set.contains(object))
        {
            return null;
        }
        _set.add(object);
        return object;
    }

}
