// Stand-in for the platform API type aquintos.deltamodel.io.UUIDToXMIID, written from its callers in this plug-in.
package aquintos.deltamodel.io;

/** A UUID with the XMI id of its object, as written into a binary delta model. */
public class UUIDToXMIID {

	private final String _uuid;

	private final String _xmiid;

	public UUIDToXMIID(String uuid, String xmiid) {
		_uuid = uuid;
		_xmiid = xmiid;
	}

	public String getUuid() {
		return _uuid;
	}

	public String getXmiid() {
		return _xmiid;
	}
}
