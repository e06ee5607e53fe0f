// Stand-in for the platform API type aquintos.mmregistry.IMetamodelIdentifier, written from its callers in this plug-in.
package aquintos.mmregistry;

/** Identifies a metamodel by id and version. */
public interface IMetamodelIdentifier {

	String getId();

	String getVersion();
}
