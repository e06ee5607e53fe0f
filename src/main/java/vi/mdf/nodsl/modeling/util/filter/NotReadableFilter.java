package vi.mdf.nodsl.modeling.util.filter;

import java.util.Set;

import javax.jmi.reflect.RefObject;

/**
 * A filter implementing {@link AbstractNotReadableFilter} that does not perform
 * additional tasks as it is.
 */
public class NotReadableFilter extends AbstractNotReadableFilter
{
    /**
     * The exceptions set is ignored; readable objects pass unchanged, others become null.
     */
    @Override
    public RefObject filter( RefObject object, Set<RefObject> exceptions )
    {
        return this.filterNotReadable(object);
    }
}
