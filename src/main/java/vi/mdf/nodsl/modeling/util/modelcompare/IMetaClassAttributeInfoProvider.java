package vi.mdf.nodsl.modeling.util.modelcompare;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.IMetaClassAttributeInfo;

/** 
 * This interface is used to identify the metaClass of a modelObject.
 */
public interface IMetaClassAttributeInfoProvider
{
	/**
	 * Results are compared with equals by FilterMatchesNameBlock, so equal infos must mean the
	 * same meta class.
	 */
	IMetaClassAttributeInfo getMetaClassAttributeInfo(MDFObject currentModelObject);
}
