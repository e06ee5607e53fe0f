// Stand-in for the platform API type aquintos.uuid.ComposedUUIDParser, written from its callers in this plug-in.
package aquintos.uuid;

/** Parses and composes the text form of {@link ComposedUUID}s. */
public final class ComposedUUIDParser {
	private ComposedUUIDParser() {
	}

	/**
	 * @return the parsed UUID (null for null; a plain UUID gives only an object UUID)
	 * @throws IllegalArgumentException if the text is no composed UUID
	 */
	public static ComposedUUID parseComposedUUID(String uuid) {
		if (uuid == null) {
			return null;
		}
		String[] parts = uuid.split(String.valueOf(ComposedUUID.SEPARATOR), -1);
		ComposedUUID composed = new ComposedUUID();
		composed.setObjectUUID(emptyToNull(parts[0]));
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i];
			if (part.isEmpty()) {
				throw new IllegalArgumentException("Empty part in composed UUID: " + uuid);
			}
			if (part.length() == 1 && part.charAt(0) == ComposedUUID.ROOT_TAG) {
				composed.setRoot(true);
				continue;
			}
			if (part.length() < 2 || part.charAt(1) != ComposedUUID.VALUE_MARK) {
				throw new IllegalArgumentException("Invalid part '" + part + "' in composed UUID: " + uuid);
			}
			String value = emptyToNull(part.substring(2));
			switch (part.charAt(0)) {
				case ComposedUUID.CONTEXT_TAG:
					composed.setContextUUID(value);
					break;
				case ComposedUUID.BRANCH_TAG:
					composed.setBranchUUID(value);
					break;
				case ComposedUUID.REVISION_TAG:
					composed.setRevision(value);
					break;
				case ComposedUUID.LRS_TAG:
					try {
						composed.setLocalReuseSequence(value == null ? -1 : Integer.parseInt(value));
					} catch (NumberFormatException e) {
						throw new IllegalArgumentException("Invalid local reuse sequence in composed UUID: " + uuid, e);
					}
					break;
				default:
					throw new IllegalArgumentException("Unknown part '" + part + "' in composed UUID: " + uuid);
			}
		}
		if (!composed.isRoot()) {
			composed.setLocalReuseSequence(-1);
		}
		return composed;
	}

	/** @return the text form of a composed UUID of the given parts (the LRS only counts for roots) */
	public static String composeUUID(String contextUUID, boolean root, String objectUUID, String revision, String branchUUID,
		int localReuseSequence) {
		return new ComposedUUID(contextUUID, objectUUID, root, revision, branchUUID, localReuseSequence).toString();
	}

	public static String extractObjectUUID(String uuid) {
		ComposedUUID composed = parseComposedUUID(uuid);
		return composed == null ? null : composed.getObjectUUID();
	}

	public static String extractContextUUID(String uuid) {
		ComposedUUID composed = parseComposedUUID(uuid);
		return composed == null ? null : composed.getContextUUID();
	}

	public static String extractBranchUUID(String uuid) {
		ComposedUUID composed = parseComposedUUID(uuid);
		return composed == null ? null : composed.getBranchUUID();
	}

	/** @return the local reuse sequence, -1 if absent */
	public static int extractLocalReuseSequence(String uuid) {
		ComposedUUID composed = parseComposedUUID(uuid);
		return composed == null ? -1 : composed.getLocalReuseSequence();
	}

	/** @see ComposedUUID#getVersionID() */
	public static String extractVersionID(String uuid) {
		ComposedUUID composed = parseComposedUUID(uuid);
		return composed == null ? null : composed.getVersionID();
	}

	/** @return the text form without branch, revision and local reuse sequence (object, root flag and context) */
	public static String extractVersionLessUUIDWithoutLRS(String uuid) {
		ComposedUUID composed = parseComposedUUID(uuid);
		if (composed == null) {
			return null;
		}
		composed.setBranchUUID(null);
		composed.setRevision(null);
		composed.setLocalReuseSequence(-1);
		return composed.toString();
	}

	private static String emptyToNull(String value) {
		return value == null || value.isEmpty() ? null : value;
	}
}
