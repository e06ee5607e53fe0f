// Stand-in for the platform API type ru.novosoft.mdf.ext.MDFBaseObject, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

public interface MDFBaseObject {

	MDFOutermostPackage mdfGetOutermostPackage();

	RefObject refMetaObject();

	RefPackage refImmediatePackage();

	String refNLSName();
}
