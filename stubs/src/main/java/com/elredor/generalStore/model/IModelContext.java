// Stand-in for the platform API type com.elredor.generalStore.model.IModelContext, written from its callers in this plug-in.
package com.elredor.generalStore.model;

import aquintos.mmregistry.IMetamodelIdentifier;

public interface IModelContext {

	String getId();

	IMetamodelIdentifier getMetamodelIdentifier();
}
