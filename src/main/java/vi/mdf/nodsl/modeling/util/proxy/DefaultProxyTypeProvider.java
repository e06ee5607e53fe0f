/*
 * Picks the serialization proxy type for an artifact by looking up its UUID in the outermost
 * package given to the constructor. The lookup runs with authority management enabled and scope
 * handling disabled. The constructor accepts any MDFOutermostPackage, but getProxyType casts it to
 * IInternalMDFOutermostPackage, so a package of another kind fails with ClassCastException.
 */
package vi.mdf.nodsl.modeling.util.proxy;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;
import vi.mdf.nodsl.modeling.internal.proxies.ISerializationProxyTypeProvider;

public class DefaultProxyTypeProvider implements ISerializationProxyTypeProvider
{
    private MDFOutermostPackage _outermostPackage; 

    public DefaultProxyTypeProvider(MDFOutermostPackage outermostPackage)
    {
        _outermostPackage = outermostPackage;
    }

    @Override
    public short getProxyType(MDFObject artifact)
    {
        // 1 when the element is not found in the outermost package, 2 when it already exists there
        short proxyType = 1;

        String uuid = artifact.getUUID();
        
        // Try-with-resources closes scopeDisabled first and then authEnabled when the block exits,
        // also when getElementByUUID throws.
        try (MDFAutoCloseable authEnabled = ((IInternalMDFOutermostPackage)_outermostPackage).execWithAuthorityManagementEnabled();
        		MDFAutoCloseable scopeDisabled = ((IInternalMDFOutermostPackage)_outermostPackage).getMdfScopeHandler().execWithDisabledScope())
        {
            if (null != _outermostPackage.getElementByUUID(uuid))
            {
                proxyType = 2;
            }
        }

        return proxyType;
    }
}
