package vi.mdf.nodsl.modeling.util.filter;

import javax.jmi.reflect.RefObject;

/**
 * Keeps objects whose runtime class is the given type or a subtype of it.
 */
public class TypeFilter extends AbstractRefObjectFilterExtension {

    private Class<?> _typeToCheck;

    /**
     * {@code TypeFilter} Filter to include only objects of the given
     * type.
     * 
     * @param typeToCheck
     *            type to check
     */
    public TypeFilter(Class<?> typeToCheck) {
        // Must not be null; filter dereferences it for every object.
        _typeToCheck = typeToCheck;
    }

    @Override
    protected RefObject filter(RefObject object) {
        // Checks the object's runtime class, so subclasses and implementing classes also pass.
        if (_typeToCheck.isAssignableFrom(object.getClass())) {
            return object;
        }
        return null;
    }
}
