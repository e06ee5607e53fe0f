// Stand-in for the platform API type aquintos.mdf.MDFNoReadAccessProxy, written from its callers in this plug-in.
package aquintos.mdf;

/** Proxy for an element the current user may not read; knows the element's UUID too. */
public class MDFNoReadAccessProxy extends AbstractMDFObjectProxy {

	private final String _uuid;

	public MDFNoReadAccessProxy(String xmiid, String uuid) {
		super(xmiid);
		_uuid = uuid;
	}

	public String getUuid() {
		return _uuid;
	}
}
