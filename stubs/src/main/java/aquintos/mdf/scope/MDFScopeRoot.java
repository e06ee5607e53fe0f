// Stand-in for the platform API type aquintos.mdf.scope.MDFScopeRoot, written from its callers in this plug-in.
package aquintos.mdf.scope;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

/** A root of a scope: UUID and XMI id of the artifact, and whether it is only temporarily in the scope. */
public class MDFScopeRoot {

	private final String _uuid;
	private String _xmiid;
	private final boolean _temporary;

	public MDFScopeRoot(String uuid, String xmiid) {
		this(uuid, xmiid, false);
	}

	private MDFScopeRoot(String uuid, String xmiid, boolean temporary) {
		_uuid = uuid;
		_xmiid = xmiid;
		_temporary = temporary;
	}

	public static Set<MDFScopeRoot> create(Collection<? extends MDFObject> scopeRootObjects, boolean temporary) {
		Set<MDFScopeRoot> result = new HashSet<>();
		for (MDFObject mdfObject : scopeRootObjects) {
			result.add(new MDFScopeRoot(mdfObject.getUUID(), mdfObject.getXMIID(), temporary));
		}
		return result;
	}

	public static Set<String> getXmiids(Set<MDFScopeRoot> scopeRoots) {
		Set<String> result = new HashSet<>();
		for (MDFScopeRoot scopeRoot : scopeRoots) {
			result.add(scopeRoot.getXmiid());
		}
		return result;
	}

	public static Set<String> getUuids(Set<MDFScopeRoot> scopeRoots) {
		Set<String> result = new HashSet<>();
		for (MDFScopeRoot scopeRoot : scopeRoots) {
			result.add(scopeRoot.getUuid());
		}
		return result;
	}

	public String getUuid() {
		return _uuid;
	}

	public String getXmiid() {
		return _xmiid;
	}

	public void setXmiid(String xmiid) {
		_xmiid = xmiid;
	}

	public boolean isTemporary() {
		return _temporary;
	}

	/** Resolves the root in the given model by its XMI id, falling back to its UUID. */
	public Optional<MDFObject> toMDFObject(MDFOutermostPackage outermostPackage) {
		MDFObject mdfObject = _xmiid != null ? outermostPackage.getElementByXmiId(_xmiid) : null;
		if (mdfObject == null && _uuid != null) {
			mdfObject = outermostPackage.getElementByUUID(_uuid);
		}
		return Optional.ofNullable(mdfObject);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MDFScopeRoot)) {
			return false;
		}
		MDFScopeRoot other = (MDFScopeRoot) obj;
		return Objects.equals(_uuid, other._uuid) && Objects.equals(_xmiid, other._xmiid) && _temporary == other._temporary;
	}

	@Override
	public int hashCode() {
		return Objects.hash(_uuid, _xmiid, _temporary);
	}
}
