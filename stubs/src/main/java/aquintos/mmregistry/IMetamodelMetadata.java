// Stand-in for the platform API type aquintos.mmregistry.IMetamodelMetadata, written from its callers in this plug-in.
package aquintos.mmregistry;

/** OSGi service describing a metamodel. */
public interface IMetamodelMetadata {
}
