// Stand-in for the platform API type ru.novosoft.mdf.ext.MDFReuseUnitBoundaryIntegration, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

import java.util.Collection;

public interface MDFReuseUnitBoundaryIntegration extends MDFObject {

	MDFReuseUnit mdfGetAssignedReuseUnit();

	Collection<MDFObject> mdfGetBoundaryArtifactsToIntegrate();
}
