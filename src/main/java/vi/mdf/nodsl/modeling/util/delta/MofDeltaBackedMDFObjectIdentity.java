/*
 * Holds an xmi id together with a boolean flag about how deletions are treated, and serves as a
 * value key. Instances come only from the static factories: build sets the flag false and
 * buildWithPersistentDeleted sets it true. No setter changes either field afterwards, and equals
 * and hashCode both use both fields, so the same id with different flags gives two distinct keys.
 */
package vi.mdf.nodsl.modeling.util.delta;

/**
 * This enty is identified wrt a mof delta change by its xmi id.
 * 
 */
public class MofDeltaBackedMDFObjectIdentity {

	private String _xmiid;

	private boolean _handleDeletedAsNotRemoved;

	/**
	 * Private, so callers must pick a factory and with it the flag value.
	 */
	private MofDeltaBackedMDFObjectIdentity(String xmiid, boolean handleDeletedAsNotRemoved) {
		_xmiid = xmiid;
		_handleDeletedAsNotRemoved = handleDeletedAsNotRemoved;
	}

	public String getXmiid() {
		return _xmiid;
	}

	public boolean isHandleDeletedAsNotRemoved() {
		return _handleDeletedAsNotRemoved;
	}

	/**
	 * Delegates with false, so it is the default variant.
	 */
	public static MofDeltaBackedMDFObjectIdentity build(String xmiid) {
		return build(xmiid, false);
	}

	public static MofDeltaBackedMDFObjectIdentity buildWithPersistentDeleted(String xmiid) {
		MofDeltaBackedMDFObjectIdentity result = new MofDeltaBackedMDFObjectIdentity(xmiid, true);
		return result;
	}

	private static MofDeltaBackedMDFObjectIdentity build(String xmiid, boolean handleDeletedAsNotRemoved) {
		MofDeltaBackedMDFObjectIdentity result = new MofDeltaBackedMDFObjectIdentity(xmiid, handleDeletedAsNotRemoved);
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false; a null id with
		// flag false gives 31*1+1237=1268, then 31*1268+0=39308.
		result = prime * result + (_handleDeletedAsNotRemoved ? 1231 : 1237);
		result = prime * result + ((_xmiid == null) ? 0 : _xmiid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		MofDeltaBackedMDFObjectIdentity other = (MofDeltaBackedMDFObjectIdentity) obj;
		// The flag is compared before the id, so matching ids with different flags are unequal.
		if (_handleDeletedAsNotRemoved != other._handleDeletedAsNotRemoved) {
			return false;
		}
		// A null id equals only another null id.
		if (_xmiid == null) {
			if (other._xmiid != null) {
				return false;
			}
		} else if (!_xmiid.equals(other._xmiid)) {
			return false;
		}
		return true;
	}
}
