// Stand-in for the platform API type aquintos.uuid.UUIDFactory, written from its callers in this plug-in.
package aquintos.uuid;

import java.util.UUID;

/** Creates new random UUIDs (in the usual 8-4-4-4-12 hex form). */
public final class UUIDFactory {
	private UUIDFactory() {
	}

	public static String createUUID() {
		return UUID.randomUUID().toString();
	}

	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
