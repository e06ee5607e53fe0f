/*
 * Keeps objects that the current user has locked or share-locked, or that are new; drops all
 * others.
 */
package vi.mdf.nodsl.modeling.util.filter;

import java.util.Set;

import javax.jmi.reflect.RefObject;

public class NotLockedAndNotNewFilter implements IFilterExtension<RefObject>
{

    @Override
    public RefObject filter(RefObject object, Set<RefObject> exceptions)
    {
        // New objects pass even without any lock.
        if(!object.refIsLockedByCurrentUser() && !object.refIsNewObject() && !object.refIsSharedLockedByCurrentUser())
        {
            return null;
        }
        return object;
    }

    
}
