// Stand-in for the platform API type aquintos.core.mm.container.MDFAttributeChange, written from its callers in this plug-in.
package aquintos.core.mm.container;

import javax.jmi.model.AttributeKind;

import ru.novosoft.mdf.ext.MDFObject;

public class MDFAttributeChange<T> extends AbstractMDFModelChange<T> {

	public String _attributeName;

	public AttributeKind _attributeKind;

	public Object _oldValue;

	public Object _newValue;

	public MDFAttributeChange(MDFObject source, String attributeName, AttributeKind attributeKind, Object oldValue,
			Object newValue) {
		super(source);
		_attributeName = attributeName;
		_attributeKind = attributeKind;
		_oldValue = oldValue;
		_newValue = newValue;
	}
}
