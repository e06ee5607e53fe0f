/*
 * An identity function shaped by meta-class attribute info. Its blocks are a filter block first,
 * then a block for the meta class named by the info, then one attribute block for each attribute
 * name in the info's list, in list order. The factory puts it in place of the name function when
 * the provider returns info for the object.
 */
package vi.mdf.nodsl.modeling.util.modelcompare;

import java.util.ArrayList;
import java.util.List;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.IMetaClassAttributeInfo;
import vi.mdf.nodsl.modeling.util.modelcompare.module.IIdentityFunctionBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity.AttributeBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity.ParametrizedMetaClassNameBlock;

public class ParametrizedIdentityFunction extends AbstractIdentityFunction {

	/**
	 * Set at construction and shared by every getMembers call, so all elements compared through
	 * this function use the same meta class and attributes.
	 */
	private IMetaClassAttributeInfo _info;
	private IMetaClassAttributeInfoProvider _metaClassAttributeProvider;

	public ParametrizedIdentityFunction(
			final ICompareEnvironment compareEnvironment,
			IMetaClassAttributeInfo info,
			IMetaClassAttributeInfoProvider metaClassAttributeProvider) {

		super(compareEnvironment);
		_info = info;
		_metaClassAttributeProvider = metaClassAttributeProvider;
	}

	@Override
	protected List<IIdentityFunctionBlock> getMembers(
			ICompareEnvironment compareEnvironment,
			IIdentityFunctionModelInfo modelInfo) {

		// Initionaization of block chain

		List<IIdentityFunctionBlock> retVal = new ArrayList<IIdentityFunctionBlock>();

		// The filter block gets both the info and the provider and is always the first block.
		FilterMatchesNameBlock filterBlock = new FilterMatchesNameBlock(
				compareEnvironment, _info, _metaClassAttributeProvider);
		retVal.add(filterBlock);

		Class<?> metaClass = _info.getMetaClass();

		ParametrizedMetaClassNameBlock classBlock = new ParametrizedMetaClassNameBlock(
				compareEnvironment, metaClass);
		retVal.add(classBlock);

		List<String> attributes = _info.getAttributeNames();
		// A null or empty attribute list gives only the filter and class blocks. For example, the
		// names a and b give four blocks: filter, class, a, b.
		if (attributes == null || attributes.size() <= 0) {
			return retVal;
		}

		for (String attribute : attributes) {
			AttributeBlock attributeBlock = new AttributeBlock(
					compareEnvironment, attribute);
			retVal.add(attributeBlock);
		}
		
		return retVal;
	}
}
