/*
 * Supplies the name of a single attribute that callers are to ignore.
 */
package vi.mdf.nodsl.modeling.util.binarydelta;

import com.vector.annotations.obfuscation.Keep;
import com.vector.annotations.obfuscation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public interface IIgnoreAttributeProvider {
	
	String getAttributeNameToIgnore();

}
