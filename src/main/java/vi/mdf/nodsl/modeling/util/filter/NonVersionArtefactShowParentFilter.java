/*
 * Replaces each non-root object with the root of its container, so callers see that root instead
 * of the nested element.
 */
package vi.mdf.nodsl.modeling.util.filter;

import java.util.Set;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Filters all non-root artefacts and shows their (version-)parent element.
 */
public class NonVersionArtefactShowParentFilter implements IFilterExtension<RefObject>
{
    @Override
    public RefObject filter(RefObject object, Set<RefObject> exceptions)
    {
        boolean isRoot = ((MDFObject) object).mdfIsMDFContainerRoot();
        if (!isRoot)
        {
            // Several children that share one root each map to that same root, so duplicates can
            // result.
            return ((MDFObject) object).mdfGetMDFContainer().mdfGetRoot();
        }
        return object;
    }
}
