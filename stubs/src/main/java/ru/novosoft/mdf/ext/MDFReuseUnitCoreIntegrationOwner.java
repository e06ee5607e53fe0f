// Stand-in for the platform API type ru.novosoft.mdf.ext.MDFReuseUnitCoreIntegrationOwner, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

public interface MDFReuseUnitCoreIntegrationOwner extends MDFObject {
}
