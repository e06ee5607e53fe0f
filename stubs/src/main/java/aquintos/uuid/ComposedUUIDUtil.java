// Stand-in for the platform API type aquintos.uuid.ComposedUUIDUtil, written from its callers in this plug-in.
package aquintos.uuid;

public final class ComposedUUIDUtil {
	private ComposedUUIDUtil() {
	}

	/** @return the text of the relative revision with the given number, e.g. "R1" */
	public static String buildRelativeRevision(long relativeRevision) {
		if (relativeRevision < 0) {
			throw new IllegalArgumentException("negative relative revision: " + relativeRevision);
		}
		return ComposedUUID.RELATIVE_REVISION_PREFIX + relativeRevision;
	}

	/** @return true if both UUIDs differ only in their local reuse sequence */
	public static boolean isJustLRSDiffers(ComposedUUID uuid1, ComposedUUID uuid2) {
		if (uuid1 == null || uuid2 == null || uuid1.getLocalReuseSequence() == uuid2.getLocalReuseSequence()) {
			return false;
		}
		ComposedUUID withoutLRS1 = uuid1.clone();
		withoutLRS1.setLocalReuseSequence(-1);
		ComposedUUID withoutLRS2 = uuid2.clone();
		withoutLRS2.setLocalReuseSequence(-1);
		return withoutLRS1.equals(withoutLRS2);
	}

	/** @return true if exactly one of the two UUIDs is the UUID of a root */
	public static boolean isRootChanged(String uuid1, String uuid2) {
		ComposedUUID composed1 = ComposedUUIDParser.parseComposedUUID(uuid1);
		ComposedUUID composed2 = ComposedUUIDParser.parseComposedUUID(uuid2);
		if (composed1 == null || composed2 == null) {
			return false;
		}
		return composed1.isRoot() != composed2.isRoot();
	}

	static boolean isRelativeRevision(String revision) {
		if (revision == null || revision.length() <= ComposedUUID.RELATIVE_REVISION_PREFIX.length()
			|| !revision.startsWith(ComposedUUID.RELATIVE_REVISION_PREFIX)) {
			return false;
		}
		for (int i = ComposedUUID.RELATIVE_REVISION_PREFIX.length(); i < revision.length(); i++) {
			if (!Character.isDigit(revision.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
