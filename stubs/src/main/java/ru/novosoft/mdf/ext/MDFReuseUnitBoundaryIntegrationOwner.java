// Stand-in for the platform API type ru.novosoft.mdf.ext.MDFReuseUnitBoundaryIntegrationOwner, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

public interface MDFReuseUnitBoundaryIntegrationOwner extends MDFObject {
}
