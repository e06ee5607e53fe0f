/*
 * Mutable holder for two conversion settings, a flag and a string, that
 * ConvertMDFDeltaModelBinaryTransformation hands to its superclass through getConvertEnvironment;
 * both stay unset (false and null) until a caller sets them.
 */
package vi.mdf.nodsl.modeling.util.binarydelta;

public class ConvertEnvironment {
	
	private boolean _tagAsRecreatedLocally = false;
	private String _pvSuccNumberForInferredIdentity = null;

	public ConvertEnvironment() {
		
	}
	
	public boolean isTagAsRecreatedLocally() {
		return _tagAsRecreatedLocally;
	}

	public void setTagAsRecreatedLocally(boolean tagAsRecreatedLocally) {
		this._tagAsRecreatedLocally = tagAsRecreatedLocally;
	}

	public String getPvSuccNumberForInferredIdentity() {
		return _pvSuccNumberForInferredIdentity;
	}

	public void setPvSuccNumberForInferredIdentity(String pvSuccNumberForInferredIdentity) {
		this._pvSuccNumberForInferredIdentity = pvSuccNumberForInferredIdentity;
	}
	
}
