// Stand-in for the platform API type vi.testenv.nodsl.base.util.info.TestRunInfo, written from its callers in this plug-in.
package vi.testenv.nodsl.base.util.info;

/** Tells whether the JVM runs test cases: system property {@code vi.testenv.testCaseRun}. */
public final class TestRunInfo {
	public static final String TEST_CASE_RUN_PROPERTY = "vi.testenv.testCaseRun";

	private TestRunInfo() {
	}

	public static boolean isTestCaseRun() {
		return Boolean.getBoolean(TEST_CASE_RUN_PROPERTY);
	}
}
