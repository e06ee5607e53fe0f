/*
 * Declares one operation that filters association ends, given an outermost package and a clone
 * environment.
 */
package vi.mdf.nodsl.modeling.util;

import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.CloneEnvironment;

public interface IAssociationFilter {
    public void filterAssociationsEnd(MDFOutermostPackage outermostPack, CloneEnvironment cloneEnv);
}
