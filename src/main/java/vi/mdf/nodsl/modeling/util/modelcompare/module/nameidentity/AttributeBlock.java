/*
 * Decides identity of two artifacts by comparing one attribute value, fetched per artifact by
 * getAttributeValueForArtifact, which subclasses override. The default reads the attribute named
 * in the constructor through refGetValue. isIdentical wraps both results in AttributeValueInfo,
 * treats a lookup that throws IllegalArgumentException as a mismatch and logs it, and otherwise
 * compares presence first and values second.
 */
package vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.CompareLoggingProviderProvider;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareLoggingProvider;

/**
 * Liefert true zurück, wenn der Wert des Attributs bei beiden Artefakten gleich ist.
 * 
 */
public class AttributeBlock extends AbstractNameIdentityFunctionBlock {

	protected String _attributeName;

	public AttributeBlock( ICompareEnvironment compareEnvironment,
	        String codeAttributeName) {
		super( compareEnvironment );
		this._attributeName = codeAttributeName;
	}

	@Override
	public boolean isIdentical(MDFObject artifactModel1,
			MDFObject artifactModel2) {
		AttributeValueInfo attributeValueInfo1 = null;
		AttributeValueInfo attributeValueInfo2 = null;
		// current follows whichever artifact is being read, so the log message names the meta
		// object of the one whose lookup threw.
		MDFObject current = artifactModel1;
		try {
			attributeValueInfo1 = getAttributeValueForArtifact(artifactModel1);
			current = artifactModel2;
			attributeValueInfo2 = getAttributeValueForArtifact(artifactModel2);
		} catch (IllegalArgumentException ex) {
			ICompareLoggingProvider compareLoggingService = CompareLoggingProviderProvider.getCompareLoggingService();
			if (compareLoggingService != null) {
				String message = Messages.getString("AttributeBlock.attributeNotDefined", _attributeName, current.refMetaObject()); 
				compareLoggingService.addLoggingEntry(null, message, null);
			}
			return false;
		}

		// One side has the attribute and the other lacks it, so they are not identical.
		if (attributeValueInfo1.differsInAttributeFound(attributeValueInfo2)) {
			return false;
		}

		// Neither side defines the attribute, so both count as identical; for example, two
		// artifacts without a name feature match each other.
		if (!attributeValueInfo1.isFound() && ! attributeValueInfo2.isFound()) {
			return true;
		}
		
		Object value1 = attributeValueInfo1.getValue();
		Object value2 = attributeValueInfo2.getValue();

		// Two null values match; a null value2 with a non-null value1 reaches equals, which
		// returns false.
		if (value1 == null && value2 == null) {
			return true;
		}

		if (value1 == null) {
			return false;
		}

		if (value1.equals(value2)) {
			return true;
		} else {
			return false;
		}
	}

	protected AttributeValueInfo getAttributeValueForArtifact(MDFObject artifact) {
		return AttributeValueInfo.buildDefault( artifact.refGetValue( _attributeName ) );
	}
	
	/**
	 * Indicates the IllegalArgumentException Wrapper 
	 */
	public static class CheckedIllegalAttributeException extends Exception {

		private static final long serialVersionUID = 5848632675254852704L;

		public CheckedIllegalAttributeException(IllegalArgumentException ex) {
			super(ex);
		}

		public CheckedIllegalAttributeException() {
			super();
		}

	}

}
