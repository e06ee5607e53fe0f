/*
 * Drops the newest revision of each versioned object and keeps older revisions as well as objects
 * that are not GMDObject instances.
 */
package vi.mdf.nodsl.modeling.util.filter;

import com.elredor.generalStore.model.GMDObject;

import java.util.Set;

import javax.jmi.reflect.RefObject;

/**
 * Filter to show only newest revisions.
 */
public class NotNewestRevisionFilter implements IFilterExtension<RefObject>
{

    @Override
    public RefObject filter( RefObject object, Set<RefObject> exceptions )
    {
        if (object instanceof GMDObject)
        {
            GMDObject gmdObject = (GMDObject) object;
            // A newest revision returns null and is removed; every other revision passes.
            if (gmdObject.isNewestRevision())
            {
                return null;
            }
        }
        return object;
    }

}
