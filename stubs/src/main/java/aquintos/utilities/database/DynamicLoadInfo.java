// Stand-in for the platform API type aquintos.utilities.database.DynamicLoadInfo, written from its callers in this plug-in.
package aquintos.utilities.database;

/** Settings of the dynamic loading of models. */
public final class DynamicLoadInfo {
	/** System property that selects the scopeless test of the scope definition mode. */
	public static final String SCOPELESS_DEFINITION_MODE_TEST_PROPERTY = "scopelessDefinitionModeTest";

	private DynamicLoadInfo() {
	}

	public static boolean isScopelessDefinitionModeTest() {
		return Boolean.getBoolean(SCOPELESS_DEFINITION_MODE_TEST_PROPERTY);
	}
}
