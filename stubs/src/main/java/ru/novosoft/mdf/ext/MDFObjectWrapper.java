// Stand-in for the platform API type ru.novosoft.mdf.ext.MDFObjectWrapper, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

import javax.jmi.reflect.RefObject;

public interface MDFObjectWrapper {

	RefObject getArtifact();
}
