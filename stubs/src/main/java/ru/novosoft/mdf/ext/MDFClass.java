// Stand-in for the platform API type ru.novosoft.mdf.ext.MDFClass, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

import java.util.Collection;

import ru.novosoft.mdf.impl.MDFAttributeInfo;
import ru.novosoft.mdf.impl.MDFFeatureInfo;
import ru.novosoft.mdf.impl.MDFRelationInfo;

public interface MDFClass<T extends MDFObject> extends MDFFeatured {

	Collection<T> refAllOfType();

	Collection<T> refAllOfClass();

	Collection<T> refAllLoadedOfType();

	String mdfGetMofName();

	Class<T> mdfGetInstanceInterfaceClass();

	MDFFeatureInfo mdfGetFeatureInfo(String featureName);

	MDFFeatureInfo mdfGetFeatureInfoIfFeatureExists(String featureName);

	MDFAttributeInfo mdfGetAttributeInfo(String attributeName);

	Collection<MDFAttributeInfo> mdfGetAttributeInfos();

	MDFRelationInfo mdfGetRelationInfo(String roleName);

	boolean mdfProhibitsFiles();

	boolean isPropagateChangeToParent();

	boolean hasWriteAccessIfNothingLocked(String attributeName);
}
