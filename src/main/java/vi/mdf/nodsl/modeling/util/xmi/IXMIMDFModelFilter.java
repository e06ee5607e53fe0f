/*
 * Narrows the generic model export filter to MDF objects. It redeclares the meta class, meta
 * attribute and meta reference checks with MDFObject as the meta object type.
 */
package vi.mdf.nodsl.modeling.util.xmi;

import aquintos.modelbridge.io.IModelExportFilter;

import ru.novosoft.mdf.ext.MDFObject;

public interface IXMIMDFModelFilter extends IModelExportFilter<MDFObject> {

	@Override
	public boolean isMetaClassFiltered(MDFObject metaObject);

	@Override
	public boolean isMetaAttributeFiltered(String fullClassPath, MDFObject metaObject);

	@Override
	public boolean isMetaReferenceFiltered(String fullClassPath, MDFObject metaObject);

}
