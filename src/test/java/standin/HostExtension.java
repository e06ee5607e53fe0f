// Test support: the one JUnit 5 extension through which all tests share the stand-in OSGi host.
package standin;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** Starts the {@link Host} (once per JVM) before a test class runs. */
public class HostExtension implements BeforeAllCallback {
	@Override
	public void beforeAll(ExtensionContext context) {
		// Runs before each test class, ahead of the model constructors of its tests.
		Host.start();
	}
}
