// Stand-in for the platform API type com.elredor.generalStore.model.IModelBridge, written from its callers in this plug-in.
package com.elredor.generalStore.model;

import java.util.Collection;

import javax.jmi.model.EnumerationType;

import aquintos.mm.impl.m2m.rm3.core.IM2MModelElement;
import aquintos.mm.impl.m2m.rm3.core.IOutermostPackage;
import aquintos.mmregistry.IMetamodelIdentifier;

/** Bridges a metamodel to its repository: T0 is the element type. */
public interface IModelBridge<T0, T1, T2, T3> {

	IOutermostPackage<?> getGenericExtend();

	IMetamodelIdentifier getMetamodelIdentifier();

	String getMetaModelDefinition();

	T0 createMDFObjectByName(String qualifiedClassName);

	/** Creates a value of the named data type from its string form. */
	Object createKindMDFObject(String typeName, String value);

	Collection<EnumerationType> getAllEnumerations();

	String getNameOfElement(IM2MModelElement element);

	void setNameOfElement(IM2MModelElement element, String name);

	boolean isVolatileAttribute(String attributeName);
}
