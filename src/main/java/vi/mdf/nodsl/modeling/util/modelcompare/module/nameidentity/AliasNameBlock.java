/*
 * Compares artifacts by their context name. The lookup of AttributeBlock is replaced: an artifact
 * without a context-name feature counts as not defined, otherwise its context name is the compared
 * value.
 */
package vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;

/**
 * Liefert ein Equal für zwei Objekte, wenn alias feature gesetzt ist und damit
 * eindeutig ist.
 * 
 */
public class AliasNameBlock extends AttributeBlock {

	public AliasNameBlock(ICompareEnvironment compareEnvironment) {
		// The attribute name stays null; it is read only by the default lookup and the log message
		// in AttributeBlock.
		super( compareEnvironment , null );
	}

	@Override
	protected AttributeValueInfo getAttributeValueForArtifact(MDFObject artifact) {
		String feature = artifact.mdfGetFeatureOfContextNameAttribute();
		if (feature == null) {
			return AttributeValueInfo.buildNotDefined();
		}
		AttributeValueInfo attributeValueInfo = AttributeValueInfo
				.buildDefault(artifact.mdfGetContextName());
		return attributeValueInfo;
	}

}
