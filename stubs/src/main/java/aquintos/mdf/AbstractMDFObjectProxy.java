// Stand-in for the platform API type aquintos.mdf.AbstractMDFObjectProxy, written from its callers in this plug-in.
package aquintos.mdf;

/** Placeholder for a not loaded model element, known by its XMI id; carries the element's scope flags. */
public abstract class AbstractMDFObjectProxy {

	private final String _xmiid;

	private boolean _inScope;

	private boolean _inScopeBoundary;

	private boolean _unknownScopeState;

	protected AbstractMDFObjectProxy(String xmiid) {
		_xmiid = xmiid;
	}

	public String getXmiid() {
		return _xmiid;
	}

	public boolean isInScope() {
		return _inScope;
	}

	public void setInScope(boolean inScope) {
		_inScope = inScope;
	}

	public boolean isInScopeBoundary() {
		return _inScopeBoundary;
	}

	public void setInScopeBoundary(boolean inScopeBoundary) {
		_inScopeBoundary = inScopeBoundary;
	}

	public void setUnknownScopeState(boolean unknownScopeState) {
		_unknownScopeState = unknownScopeState;
	}
}
