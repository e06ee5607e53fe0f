// Stand-in for the platform API type ru.novosoft.mdf.impl.MDFMarkerAttributeInfo, written from its callers in this plug-in.
package ru.novosoft.mdf.impl;

public interface MDFMarkerAttributeInfo extends MDFAttributeInfo {
}
