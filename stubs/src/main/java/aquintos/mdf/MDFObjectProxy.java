// Stand-in for the platform API type aquintos.mdf.MDFObjectProxy, written from its callers in this plug-in.
package aquintos.mdf;

public class MDFObjectProxy extends AbstractMDFObjectProxy {

	public MDFObjectProxy(String xmiid) {
		super(xmiid);
	}
}
