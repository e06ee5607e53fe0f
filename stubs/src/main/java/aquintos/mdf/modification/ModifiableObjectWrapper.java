// Stand-in for the platform API type aquintos.mdf.modification.ModifiableObjectWrapper, written from its callers in this plug-in.
package aquintos.mdf.modification;

import java.util.Objects;

import ru.novosoft.mdf.ext.MDFClass;
import ru.novosoft.mdf.ext.MDFFeatured;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

/** An object or metaclass, optionally with one of its attributes, whose modifiable state is asked for. */
public class ModifiableObjectWrapper {

	private final MDFFeatured _mdfFeatured;
	private final String _attributeName;

	public ModifiableObjectWrapper(MDFObject mdfObject) {
		this(mdfObject, null);
	}

	public ModifiableObjectWrapper(MDFObject mdfObject, String attributeName) {
		_mdfFeatured = mdfObject;
		_attributeName = attributeName;
	}

	public ModifiableObjectWrapper(MDFClass<?> mdfClass) {
		this(mdfClass, null);
	}

	public ModifiableObjectWrapper(MDFClass<?> mdfClass, String attributeName) {
		_mdfFeatured = mdfClass;
		_attributeName = attributeName;
	}

	public MDFFeatured getMdfFeatured() {
		return _mdfFeatured;
	}

	public String getAttributeName() {
		return _attributeName;
	}

	public MDFOutermostPackage getOutermostPackage() {
		return _mdfFeatured == null ? null : _mdfFeatured.mdfGetOutermostPackage();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ModifiableObjectWrapper)) {
			return false;
		}
		ModifiableObjectWrapper other = (ModifiableObjectWrapper) obj;
		return Objects.equals(_mdfFeatured, other._mdfFeatured) && Objects.equals(_attributeName, other._attributeName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_mdfFeatured, _attributeName);
	}
}
