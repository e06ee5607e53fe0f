// Stand-in for the platform API type aquintos.mdf.mmregistry.IMDFMetamodelMetadata, written from its callers in this plug-in.
package aquintos.mdf.mmregistry;

import aquintos.mmregistry.IMetamodelMetadata;

import java.util.Collection;

/** Metadata of an MDF metamodel. */
public interface IMDFMetamodelMetadata extends IMetamodelMetadata {

	/** Names of the meta classes whose elements must always be loaded. */
	Collection<String> getMandatoryMetaClasses();
}
