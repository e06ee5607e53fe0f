/*
 * An identity function that always returns the same five blocks in a fixed order: the combined
 * name and meta-class block, relation cardinality, alias, order in composite role, and composite
 * role last. Unlike NameIdentityFunction, it has no ignore-meta-class switch and does not read
 * modelInfo.
 */
package vi.mdf.nodsl.modeling.util.modelcompare;

import java.util.ArrayList;
import java.util.List;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.module.IIdentityFunctionBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity.AliasNameBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity.CompositeRoleNameBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity.NameMetaClassNameBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity.OrderInCompositeRoleNameBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity.RelationCardinalityNameBlock;

public class NamePatternIdentityFunction extends AbstractIdentityFunction {

	public NamePatternIdentityFunction(ICompareEnvironment compareEnvironment) {
		super(compareEnvironment);
	}

	/**
	 * A new list and new block instances are made on each call, and the list order is the order
	 * the base class receives.
	 */
	@Override
	protected List<IIdentityFunctionBlock> getMembers(
			ICompareEnvironment compareEnvironment,
			IIdentityFunctionModelInfo modelInfo) {
		List<IIdentityFunctionBlock> members = new ArrayList<IIdentityFunctionBlock>();

		NameMetaClassNameBlock nameMetaClassBlock = new NameMetaClassNameBlock(
				compareEnvironment);
		RelationCardinalityNameBlock relationCardinalityNameBlock = new RelationCardinalityNameBlock(
				compareEnvironment);
		AliasNameBlock aliasNameBlock = new AliasNameBlock(compareEnvironment);
		OrderInCompositeRoleNameBlock orderInCompositeRoleNameBlock = new OrderInCompositeRoleNameBlock(
				compareEnvironment);
		CompositeRoleNameBlock compositeRoleNameBlock = new CompositeRoleNameBlock(
				compareEnvironment);

		// The combined name and meta-class block leads, and composite role comes last, whereas
		// NameIdentityFunction puts composite role first.
		members.add(nameMetaClassBlock);
		members.add(relationCardinalityNameBlock);
		members.add(aliasNameBlock);
		members.add(orderInCompositeRoleNameBlock);
		members.add(compositeRoleNameBlock);
		return members;
	}

}
