/*
 * Filter that keeps only checked-out objects; objects that are not GMDObject instances are kept as
 * they are.
 */
package vi.mdf.nodsl.modeling.util.filter;

import com.elredor.generalStore.model.GMDObject;

import java.util.Set;

import javax.jmi.reflect.RefObject;

/**
 * Filter to filter all objects which are not checked out.
 */
public class CheckedOutFilter implements IFilterExtension<RefObject>
{
    @Override
    public RefObject filter( RefObject object, Set<RefObject> exceptions )
    {
        if (object instanceof GMDObject)
        {
            GMDObject gmdObject = (GMDObject) object;
            // A GMDObject that is not checked out returns null, which drops it from the filtered
            // result.
            if (!gmdObject.isCheckedout())
            {
                return null;
            }
        }
        return object;
    }

}
