package vi.mdf.nodsl.modeling.util.modelcompare.helper;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Exposes the model object that a comparison match refers to.
 */
public interface IIdentityFunctionMatch {

	MDFObject getMatch();

}
