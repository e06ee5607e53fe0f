package vi.mdf.nodsl.modeling.util.scope;

import aquintos.mdf.scope.IMDFScopeChangeListener;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

/**
 * This is a convenience implementation of the scope change listener. It keeps track on newly installed {@link MDFOutermostPackage}s and
 * removes the listener from the scope change handler of the old one.
 */
public abstract class AbstractMDFScopeChangeListener implements IMDFScopeChangeListener {

	/**
	 * The package whose scope handler holds this listener. It is null while unhooked.
	 */
	private MDFOutermostPackage _outermostPackage;

	public void hook(MDFOutermostPackage outermostPackage) {
		// Hooking the same package again does nothing, so the listener is never added twice. A
		// null argument fails here.
		if (outermostPackage.equals(_outermostPackage)) {
			return;
		}
		if (_outermostPackage != null) {
			_outermostPackage.getMdfScopeHandler().removeScopeChangeListener(this);
		}
		_outermostPackage = outermostPackage;
		_outermostPackage.getMdfScopeHandler().addScopeChangeListener(this);
	}

	public void unHook() {
		// Calling this again after unhooking does nothing.
		if (_outermostPackage != null) {
			_outermostPackage.getMdfScopeHandler().removeScopeChangeListener(this);
			_outermostPackage = null;
		}
	}
}
