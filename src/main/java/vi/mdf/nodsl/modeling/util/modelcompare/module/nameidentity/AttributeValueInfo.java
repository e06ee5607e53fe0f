/*
 * Carries an attribute value together with whether the attribute exists on the artifact, so a
 * missing attribute can be told apart from a present one holding null. found starts as true;
 * buildNotDefined clears it.
 */
package vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity;

/**
 * Verwaltet den Wert eines Modelelements und mögliche Abweichungen in
 * verschiedenen Modellen
 */
public class AttributeValueInfo {
	private boolean _found = true;
	private Object _value;

	public AttributeValueInfo(boolean found, Object value) {
		this(value);
		this._found = found;
	}

	public AttributeValueInfo(Object value) {
		this._value = value;
	}

	public AttributeValueInfo() {
	}

	public boolean isFound() {
		return _found;
	}

	public void setFound(boolean found) {
		this._found = found;
	}

	public Object getValue() {
		return _value;
	}

	public void setValue(Object value) {
		this._value = value;
	}

	public static AttributeValueInfo buildDefault(Object value) {
		AttributeValueInfo retVal = new AttributeValueInfo(value);
		return retVal;
	}

	public static AttributeValueInfo buildNotDefined() {
		AttributeValueInfo retVal = new AttributeValueInfo();
		retVal.setFound(false);
		return retVal;
	}

	/**
	 * Exclusive or: true exactly when one side is found and the other is not.
	 */
	public boolean differsInAttributeFound(AttributeValueInfo attributeValueInfo) {
	   return isFound() ^ attributeValueInfo.isFound();
   }
}
