// Stand-in for the platform API type vi.mdf.nodsl.modeling.internal.proxies.IMDFObjectProxyBuilder, written from its callers in this plug-in.
package vi.mdf.nodsl.modeling.internal.proxies;

public interface IMDFObjectProxyBuilder {
}
