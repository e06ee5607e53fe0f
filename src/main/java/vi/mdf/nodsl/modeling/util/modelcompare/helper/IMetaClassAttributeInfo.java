package vi.mdf.nodsl.modeling.util.modelcompare.helper;

import java.util.List;

/**
 * Interface containing informations about meta class.
 */
public interface IMetaClassAttributeInfo {

	public Class<?> getMetaClass();

	public String getMetaClassId();

	public List<String> getAttributeNames();
}
