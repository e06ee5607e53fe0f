/*
 * A delta model that can also check itself against a given outermost package.
 */
package vi.mdf.nodsl.modeling.util.binarydelta;

import aquintos.deltamodel.IDeltaModel;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

public interface IDeltaModelVerifier extends IDeltaModel {

	void verifyWithCacheModel(MDFOutermostPackage outermostPackage);
	
}
