/*
 * Drops objects that are locked by someone other than the current user and keeps all others.
 */
package vi.mdf.nodsl.modeling.util.filter;

import aquintos.mdf.IMDFModelAccess;

import com.elredor.generalStore.model.GMDObject;

import java.util.Set;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Filters objects locked by other users.
 */
public class LockedByOtherUserFilter implements IFilterExtension<RefObject>
{
    @Override
    public RefObject filter(RefObject object, Set<RefObject> exceptions)
    {
        // The object must be both an MDFObject and a GMDObject, or the casts throw; lock ownership
        // is checked through the model database by XMI id.
        IMDFModelAccess<?, ?> db = ((MDFObject)object).mdfGetOutermostPackage().getDB();
        if (((GMDObject)object).isLocked() && !db.isLockedByCurrentUser(object.getXMIID()))
        {
            return null;
        }
        return object;
    }
}
