// Stand-in for the platform API type aquintos.mdf.dblayer.StrategyHint, written from its callers in this plug-in.
package aquintos.mdf.dblayer;

/** Hints for the load strategy of the repository. */
public class StrategyHint {

	private static volatile boolean _forceLoadEntireScope;

	public static boolean isForceLoadEntireScope() {
		return _forceLoadEntireScope;
	}

	/** Set by the load strategy while a whole scope is to be loaded. */
	public static void setForceLoadEntireScope(boolean forceLoadEntireScope) {
		_forceLoadEntireScope = forceLoadEntireScope;
	}
}
