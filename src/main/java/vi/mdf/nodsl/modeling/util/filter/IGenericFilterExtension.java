package vi.mdf.nodsl.modeling.util.filter;

/**
 * Single-argument filter contract used by GenericObjectFilter; unlike IFilterExtension it receives
 * no exceptions set and also reports whether it can be disabled.
 */
public interface IGenericFilterExtension<T>
{
    /**
     * Returns an object that matches the criteria of the filter.<br>
     * Or the method can return a different object. In Eclipse-UI-terminology this means the the filtered object will be used as <b>"element for the content provider".</b><br>
     * <br>
     * Or the method can return directly the object to filter. This means the filtered object will be used as <b>"element for the label provider".</b><br>
     * If the object doesn't match the criteria of the filter, the method should return <code>null</code>.
     * 
     * @param obj the object to filter
     * 
     * @return if the object matches the criteria of the filter it must be returned
     */
    public abstract T filter(final T obj);
    
    public abstract boolean canBeDisabled();
}
