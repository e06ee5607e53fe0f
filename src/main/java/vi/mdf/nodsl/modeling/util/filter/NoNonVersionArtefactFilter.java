/*
 * Keeps only objects that are roots of their container and drops all others.
 */
package vi.mdf.nodsl.modeling.util.filter;

import java.util.Set;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Filter to only show root objects.
 */
public class NoNonVersionArtefactFilter implements IFilterExtension<RefObject>
{
    @Override
    public RefObject filter(RefObject object, Set<RefObject> exceptions)
    {
        // The cast requires every filtered object to be an MDFObject.
        boolean isRoot = ((MDFObject) object).mdfIsMDFContainerRoot();
        if (!isRoot)
        {
            return null;
        }
        return object;
    }
}
