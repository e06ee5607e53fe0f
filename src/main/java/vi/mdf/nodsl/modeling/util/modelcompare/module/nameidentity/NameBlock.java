package vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;

/**
 * Liefert ein Equal für zwei Objekte, wenn name feature gestzt ist und damit eindeutig ist.
 *
 */
public class NameBlock extends AttributeBlock {

	public NameBlock(ICompareEnvironment compareEnvironment) {
		super( compareEnvironment, null );
	}

	@Override
	protected AttributeValueInfo getAttributeValueForArtifact(MDFObject artifact) {
		String feature = artifact.mdfGetFeatureOfNameAttribute();
		// Without a name feature the value counts as not defined, so two such objects match each
		// other.
		if( feature == null ){
			return AttributeValueInfo.buildNotDefined();
		}
		AttributeValueInfo attributeValueInfo = AttributeValueInfo.buildDefault( artifact.mdfGetName() );
		return attributeValueInfo;
	}

}
