// Stand-in for the platform API type aquintos.mdf.reuseunit.IReuseUnitService, written from its callers in this plug-in.
package aquintos.mdf.reuseunit;

import aquintos.utilities.Pair;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFReuseUnit;
import ru.novosoft.mdf.ext.MDFReuseUnitBoundaryIntegration;
import ru.novosoft.mdf.ext.MDFReuseUnitCoreIntegration;

/** OSGi service on reuse units. */
public interface IReuseUnitService {

	/** The prototype artifacts of the two given reuse unit artifacts, or null. */
	Pair<MDFObject, MDFObject> getPrototypeArtifacts(MDFObject reuseUnitArtifact, MDFObject artifactToUpdate);

	/** Creates the core integration of the reuse unit in the unit's repository. */
	MDFReuseUnitCoreIntegration createCoreIntegration(MDFReuseUnit reuseUnit);

	/** Creates the boundary integration of the reuse unit in the unit's repository. */
	MDFReuseUnitBoundaryIntegration createBoundaryIntegration(MDFReuseUnit reuseUnit);
}
