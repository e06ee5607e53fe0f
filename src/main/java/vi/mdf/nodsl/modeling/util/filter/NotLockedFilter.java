/*
 * Keeps only objects that the model database reports as locked by the current user.
 */
package vi.mdf.nodsl.modeling.util.filter;

import aquintos.mdf.IMDFModelAccess;

import java.util.Set;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Filters objects which are not locked by the current user.
 */
public class NotLockedFilter implements IFilterExtension<RefObject>
{
    @Override
    public RefObject filter(RefObject object, Set<RefObject> exceptions)
    {
        // The database comes from the object's outermost package, so each object is checked
        // against its own model; inputs that are not MDFObjects make the cast throw.
        IMDFModelAccess<?, ?> db = ((MDFObject)object).mdfGetOutermostPackage().getDB();
        if (db.isLockedByCurrentUser(object.getXMIID()))
        {
            return object;
        }
        return null;
    }
}
