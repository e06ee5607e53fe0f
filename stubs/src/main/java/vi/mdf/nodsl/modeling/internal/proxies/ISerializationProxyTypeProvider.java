// Stand-in for the platform API type vi.mdf.nodsl.modeling.internal.proxies.ISerializationProxyTypeProvider, written from its callers in this plug-in.
package vi.mdf.nodsl.modeling.internal.proxies;

import ru.novosoft.mdf.ext.MDFObject;

public interface ISerializationProxyTypeProvider {

	short getProxyType(MDFObject artifact);
}
