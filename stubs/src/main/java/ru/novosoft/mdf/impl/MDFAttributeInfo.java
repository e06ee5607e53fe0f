// Stand-in for the platform API type ru.novosoft.mdf.impl.MDFAttributeInfo, written from its callers in this plug-in.
package ru.novosoft.mdf.impl;

public interface MDFAttributeInfo extends MDFFeatureInfo {

	boolean isMarkerAttribute();

	boolean isDistributedVolatile();
}
