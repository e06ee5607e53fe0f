// Stand-in for the platform API type aquintos.uuid.ComposedUUID, written from its callers in this plug-in.
package aquintos.uuid;

/**
 * The UUID of a repository object, composed of:
 * <ul>
 * <li>object UUID: identifies the object across versions, branches and reuses (also called type UUID);</li>
 * <li>root flag: the object is the root of its container (a version object);</li>
 * <li>context UUID: the container instance (reuse context) the object lives in, may be absent;</li>
 * <li>branch UUID, may be absent;</li>
 * <li>revision: an absolute number ("0", "1", ...) or a relative revision ("R1", "R2", ... for new, uncommitted
 * revisions), may be absent;</li>
 * <li>local reuse sequence (LRS): distinguishes several reuses of the same version in one context; only kept for
 * roots, -1 if absent.</li>
 * </ul>
 * Text form: {@code <object>[~v][~c=<context>][~b=<branch>][~r=<revision>][~l=<lrs>]} (parts in this order, absent
 * and empty parts left out; no part may contain '~'), e.g. {@code 5f0c...~v~c=91ab...~b=5f0c...~r=3~l=0}. A plain UUID without '~' is a composed UUID with only an object
 * UUID. Equality is equality of the text form.
 */
public class ComposedUUID implements Cloneable {
	static final char SEPARATOR = '~';
	static final char ROOT_TAG = 'v';
	static final char CONTEXT_TAG = 'c';
	static final char BRANCH_TAG = 'b';
	static final char REVISION_TAG = 'r';
	static final char LRS_TAG = 'l';
	static final char VALUE_MARK = '=';
	static final String RELATIVE_REVISION_PREFIX = "R";

	private String _objectUUID;
	private boolean _root;
	private String _contextUUID;
	private String _branchUUID;
	private String _revision;
	private int _localReuseSequence = -1;

	public ComposedUUID() {
	}

	public ComposedUUID(String contextUUID, String objectUUID, boolean root, String revision, String branchUUID,
		int localReuseSequence) {
		setContextUUID(contextUUID);
		setObjectUUID(objectUUID);
		setRoot(root);
		setRevision(revision);
		setBranchUUID(branchUUID);
		setLocalReuseSequence(localReuseSequence);
	}

	public String getObjectUUID() {
		return _objectUUID;
	}

	public void setObjectUUID(String objectUUID) {
		_objectUUID = checkPart(objectUUID);
	}

	public boolean isRoot() {
		return _root;
	}

	public void setRoot(boolean root) {
		_root = root;
	}

	public String getContextUUID() {
		return _contextUUID;
	}

	public void setContextUUID(String contextUUID) {
		_contextUUID = checkPart(contextUUID);
	}

	public String getBranchUUID() {
		return _branchUUID;
	}

	public void setBranchUUID(String branchUUID) {
		_branchUUID = checkPart(branchUUID);
	}

	public String getRevision() {
		return _revision;
	}

	public void setRevision(String revision) {
		_revision = checkPart(revision);
	}

	/** @return the local reuse sequence, -1 if absent */
	public int getLocalReuseSequence() {
		return _localReuseSequence;
	}

	/** Sets the local reuse sequence (negative: absent); it only counts for roots. */
	public void setLocalReuseSequence(int localReuseSequence) {
		_localReuseSequence = localReuseSequence < 0 ? -1 : localReuseSequence;
	}

	public boolean isRelativeRevision() {
		return ComposedUUIDUtil.isRelativeRevision(_revision);
	}

	/** @return the number of the relative revision, -1 if the revision is not relative */
	public long getRelativeRevision() {
		return isRelativeRevision() ? Long.parseLong(_revision.substring(RELATIVE_REVISION_PREFIX.length())) : -1L;
	}

	public void setRelativeRevision(long relativeRevision) {
		setRevision(ComposedUUIDUtil.buildRelativeRevision(relativeRevision));
	}

	/** @return the absolute revision as number, -1 if the revision is absent or relative */
	public long getRevisionAsNumber() {
		if (isRevisionNullOrRelativeRevision()) {
			return -1L;
		}
		return Long.parseLong(_revision);
	}

	public boolean isRevisionNullOrRelativeRevision() {
		return _revision == null || _revision.isEmpty() || isRelativeRevision();
	}

	/** @return the text form without context and local reuse sequence: the ID of the version (container type) */
	public String getVersionID() {
		ComposedUUID version = clone();
		version.setContextUUID(null);
		version.setLocalReuseSequence(-1);
		return version.toString();
	}

	/** @return the text form without context */
	public String getContextlessID() {
		ComposedUUID contextless = clone();
		contextless.setContextUUID(null);
		return contextless.toString();
	}

	@Override
	public ComposedUUID clone() {
		try {
			return (ComposedUUID) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		if (_objectUUID != null) {
			text.append(_objectUUID);
		}
		if (_root) {
			text.append(SEPARATOR).append(ROOT_TAG);
		}
		appendPart(text, CONTEXT_TAG, _contextUUID);
		appendPart(text, BRANCH_TAG, _branchUUID);
		appendPart(text, REVISION_TAG, _revision);
		if (_root && _localReuseSequence >= 0) {
			text.append(SEPARATOR).append(LRS_TAG).append(VALUE_MARK).append(_localReuseSequence);
		}
		return text.toString();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ComposedUUID && toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	private static void appendPart(StringBuilder text, char tag, String value) {
		if (value != null && !value.isEmpty()) {
			text.append(SEPARATOR).append(tag).append(VALUE_MARK).append(value);
		}
	}

	private static String checkPart(String value) {
		if (value != null && value.indexOf(SEPARATOR) >= 0) {
			throw new IllegalArgumentException("A part of a composed UUID must not contain '" + SEPARATOR + "': " + value);
		}
		return value;
	}
}
