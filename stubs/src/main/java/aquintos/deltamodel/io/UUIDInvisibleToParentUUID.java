// Stand-in for the platform API type aquintos.deltamodel.io.UUIDInvisibleToParentUUID, written from its callers in this plug-in.
package aquintos.deltamodel.io;

import java.util.Objects;

/** The UUID of an object without read access with the UUID of its parent. */
public class UUIDInvisibleToParentUUID {

	private final String _uuid;

	private final String _parentUuid;

	public UUIDInvisibleToParentUUID(String uuid, String parentUuid) {
		_uuid = uuid;
		_parentUuid = parentUuid;
	}

	public String getUuid() {
		return _uuid;
	}

	public String getParentUuid() {
		return _parentUuid;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UUIDInvisibleToParentUUID)) {
			return false;
		}
		UUIDInvisibleToParentUUID other = (UUIDInvisibleToParentUUID) obj;
		return Objects.equals(_uuid, other._uuid) && Objects.equals(_parentUuid, other._parentUuid);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_uuid, _parentUuid);
	}
}
