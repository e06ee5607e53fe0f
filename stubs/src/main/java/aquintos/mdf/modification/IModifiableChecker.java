// Stand-in for the platform API type aquintos.mdf.modification.IModifiableChecker, written from its callers in this plug-in.
package aquintos.mdf.modification;

import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;

/** Determines the modifiable state of artifacts of a metamodel (service, or extension point isModifyableChecker). */
public interface IModifiableChecker {

	Set<ModifiableState> getRefObjectModifiableState(MDFObject mdfObject);

	Set<ModifiableState> getRefObjectModifiableState(MDFObject mdfObject, String attributeName);

	Set<ModifiableState> getRefObjectModifiableState(ModifiableObjectWrapper wrapper);

	boolean isRefObjectReadOnlyByMetamodelFeature(MDFObject mdfObject, String attributeName);
}
