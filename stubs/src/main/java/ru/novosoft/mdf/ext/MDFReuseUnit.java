// Stand-in for the platform API type ru.novosoft.mdf.ext.MDFReuseUnit, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

import java.util.Collection;

public interface MDFReuseUnit extends MDFObject {

	Collection<MDFObject> mdfGetReuseUnitCore();

	Collection<MDFObject> mdfGetReuseUnitBoundary();

	Collection<MDFReuseUnit> mdfGetContainedReuseUnits();

	MDFReuseUnit mdfGetOriginReuseUnit();

	MDFReuseUnitCoreIntegration mdfGetCoreIntegration();

	MDFReuseUnitBoundaryIntegration mdfGetBoundaryIntegration();
}
