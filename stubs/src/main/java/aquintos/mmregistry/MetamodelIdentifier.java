// Stand-in for the platform API type aquintos.mmregistry.MetamodelIdentifier, written from its callers in this plug-in.
package aquintos.mmregistry;

import java.util.Objects;

public class MetamodelIdentifier implements IMetamodelIdentifier {

	private final String _id;

	private final String _version;

	public MetamodelIdentifier(String id, String version) {
		_id = id;
		_version = version;
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public String getVersion() {
		return _version;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IMetamodelIdentifier)) {
			return false;
		}
		IMetamodelIdentifier other = (IMetamodelIdentifier) obj;
		return Objects.equals(_id, other.getId()) && Objects.equals(_version, other.getVersion());
	}

	@Override
	public int hashCode() {
		return Objects.hash(_id, _version);
	}

	@Override
	public String toString() {
		return _id + ":" + _version;
	}
}
