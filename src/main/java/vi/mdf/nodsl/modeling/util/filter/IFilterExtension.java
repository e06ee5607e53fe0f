package vi.mdf.nodsl.modeling.util.filter;

import com.vector.annotations.obfuscation.Keep;
import com.vector.annotations.obfuscation.KeepPublicProtectedClassMembers;

import java.util.Set;

/**
 * Classes, that want to be added to the filter of the tree need to implement this interface
 */
@Keep
@KeepPublicProtectedClassMembers
public interface IFilterExtension<T>
{
    /**
     * This method is the implemented filter. if the model element should be show in the OVTree, the can return the object.<br>
     * Or the method can return a different object. In Eclipse-UI-terminology this means the the filtered object will be used as <b>"element for the content provider".</b>
     * <br>
     * >Or the method can return directly the modelElement. This means the filtered object will be used as <b>"element for the label provider".</b> <br>
     * if the model element should not be showed in the OVTree the method should return null.
     * 
     * @param selInfoObj the ModelElement
     * 
     * @return if the model element should be show in the OVTree the method should return the selInfoObj, otherwise the method should return null
     */
    public T filter(T selInfoObj, Set<T> exceptions);
}
