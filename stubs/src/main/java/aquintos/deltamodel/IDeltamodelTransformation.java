// Stand-in for the platform API type aquintos.deltamodel.IDeltamodelTransformation, written from its callers in this plug-in.
package aquintos.deltamodel;

import java.util.Objects;

/** Transformation between a delta model and its binary form. */
public interface IDeltamodelTransformation {

	/** A relation from a transformed sub model to an element outside of it. */
	class OpenAssociationInfo {

		/** XMI id of the element outside. */
		public final String _targetXmiid;

		/** Whether the relation ends at a type-of end (the target must be transformed too). */
		public final boolean _typeOfEnd;

		public OpenAssociationInfo(String targetXmiid, boolean typeOfEnd) {
			_targetXmiid = targetXmiid;
			_typeOfEnd = typeOfEnd;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof OpenAssociationInfo)) {
				return false;
			}
			OpenAssociationInfo other = (OpenAssociationInfo) obj;
			return _typeOfEnd == other._typeOfEnd && Objects.equals(_targetXmiid, other._targetXmiid);
		}

		@Override
		public int hashCode() {
			return Objects.hash(_targetXmiid, _typeOfEnd);
		}
	}
}
