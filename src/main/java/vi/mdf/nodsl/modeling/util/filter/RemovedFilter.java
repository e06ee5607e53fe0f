/*
 * Maps objects that report refIsRemoved to null and passes all others through unchanged; the
 * exceptions set is not consulted.
 */
package vi.mdf.nodsl.modeling.util.filter;

import java.util.Set;

import javax.jmi.reflect.RefObject;

public class RemovedFilter implements IFilterExtension<RefObject> {

    @Override
    public RefObject filter(RefObject object, Set<RefObject> exeptions) {

        if (object.refIsRemoved()) {
            return null;
        }
        else {
            return object;
        }
    }
}
