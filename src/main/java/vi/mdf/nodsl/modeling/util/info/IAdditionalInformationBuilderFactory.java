/*
 * Creates an extra information builder for a model object; callers skip a null result.
 */
package vi.mdf.nodsl.modeling.util.info;

import aquintos.log.artifactprinting.IInformationBuilder;

import ru.novosoft.mdf.ext.MDFObject;

public interface IAdditionalInformationBuilderFactory {

    IInformationBuilder build(MDFObject mdfObject);
}
