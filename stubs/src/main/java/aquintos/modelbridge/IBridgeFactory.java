// Stand-in for the platform API type aquintos.modelbridge.IBridgeFactory, written from its callers in this plug-in.
package aquintos.modelbridge;

import aquintos.mmregistry.IMetamodelIdentifier;

import com.elredor.generalStore.model.IModelBridge;

/** OSGi service creating model bridges (each with its own repository) for a metamodel. */
public interface IBridgeFactory {

	/** A bridge with a new repository holding the metamodel's initial content. */
	IModelBridge<?, ?, ?, ?> create(IMetamodelIdentifier metamodelIdentifier);

	/** A bridge with a new, empty repository. */
	IModelBridge<?, ?, ?, ?> createWithNoContents(IMetamodelIdentifier metamodelIdentifier);
}
