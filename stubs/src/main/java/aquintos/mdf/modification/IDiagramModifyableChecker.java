// Stand-in for the platform API type aquintos.mdf.modification.IDiagramModifyableChecker, written from its callers in this plug-in.
package aquintos.mdf.modification;

import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;

public interface IDiagramModifyableChecker {

	Set<ModifiableState> getModifiableState(MDFObject mdfObject);
}
