// Stand-in for the platform API type ru.novosoft.mdf.ext.MDFReuseUnitCoreIntegration, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

import java.util.Collection;

public interface MDFReuseUnitCoreIntegration extends MDFObject {

	MDFReuseUnit mdfGetAssignedReuseUnit();

	Collection<MDFObject> mdfGetCoreArtifactsToIntegrate();
}
