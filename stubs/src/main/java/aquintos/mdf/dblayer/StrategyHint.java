// Stand-in for the platform API type aquintos.mdf.dblayer.StrategyHint, written from its callers in this plug-in.
package aquintos.mdf.dblayer;

/** Hints for the load strategy of the repository. */
public class StrategyHint {

	private static volatile boolean _forceLoadEntireScope;

	public static boolean isForceLoadEntireScope() {
		return _forceLoadEntireScope;
	}
}
