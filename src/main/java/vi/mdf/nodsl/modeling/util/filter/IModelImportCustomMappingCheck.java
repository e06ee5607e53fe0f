/*
 * Decides whether a new object may map to an old object.
 */
package vi.mdf.nodsl.modeling.util.filter;

import ru.novosoft.mdf.ext.MDFObject;

public interface IModelImportCustomMappingCheck
{
    public abstract boolean accept(MDFObject newObj, MDFObject oldObj);
}
