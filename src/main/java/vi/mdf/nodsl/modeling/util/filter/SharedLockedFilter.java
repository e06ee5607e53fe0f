/*
 * Maps objects whose GMDObject view reports a shared lock to null and passes others through; the
 * cast throws ClassCastException for non-GMDObject input.
 */
package vi.mdf.nodsl.modeling.util.filter;

import com.elredor.generalStore.model.GMDObject;

import java.util.Set;

import javax.jmi.reflect.RefObject;

public class SharedLockedFilter  implements IFilterExtension<RefObject> {

	@Override
	public RefObject filter(RefObject object, Set<RefObject> exeptions) {
		
		if(((GMDObject)object).isSharedLocked()) {
			return null;
		}
		else {
			return object;
		}
	}

}
