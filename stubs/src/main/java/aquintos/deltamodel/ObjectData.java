// Stand-in for the platform API type aquintos.deltamodel.ObjectData, written from its callers in this plug-in.
package aquintos.deltamodel;

import java.io.Serializable;

/** What the delta model keeps of a deleted object. */
public class ObjectData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _uuid;

	private final String _xmiid;

	private final boolean _disabledCheckAccess;

	public ObjectData(String uuid, String xmiid) {
		this(uuid, xmiid, false);
	}

	public ObjectData(String uuid, String xmiid, boolean disabledCheckAccess) {
		_uuid = uuid;
		_xmiid = xmiid;
		_disabledCheckAccess = disabledCheckAccess;
	}

	public String getUuid() {
		return _uuid;
	}

	public String getXmiid() {
		return _xmiid;
	}

	/** Whether the object was deleted with the access check disabled (read by the binary delta writer). */
	public boolean isDisabledCheckAccess() {
		return _disabledCheckAccess;
	}
}
