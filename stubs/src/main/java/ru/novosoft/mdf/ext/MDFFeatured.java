// Stand-in for the platform API type ru.novosoft.mdf.ext.MDFFeatured, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

public interface MDFFeatured extends MDFBaseObject {

	Object mdfGetValue(String featureName);

	void mdfSetValue(String featureName, Object value);

	Class<?> mdfGetFeatureType(String featureName);
}
