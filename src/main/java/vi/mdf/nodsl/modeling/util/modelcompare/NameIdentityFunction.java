/*
 * An identity function that builds a fresh, ordered list of matching blocks for each model info it
 * is asked about, and AbstractIdentityFunction runs those blocks. When the environment says to
 * ignore meta class, the composite-role, relation-cardinality and meta-class blocks are left out.
 * Only the name, alias and order-in-composite-role blocks remain. The factory uses it as the name
 * member of the chain unless attribute info supplies a parametrized function instead.
 */
package vi.mdf.nodsl.modeling.util.modelcompare;

import java.util.ArrayList;
import java.util.List;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.module.AbstractIdentityFunctionBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.IIdentityFunctionBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity.AliasNameBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity.CompositeRoleNameBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity.MetaClassNameBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity.NameBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity.OrderInCompositeRoleNameBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.nameidentity.RelationCardinalityNameBlock;

public class NameIdentityFunction extends AbstractIdentityFunction {

	
	public NameIdentityFunction(ICompareEnvironment compareEnvironment)  {
		super(compareEnvironment);
	}

	/**
	 * All six blocks are created on every call, even those left out. List order is role,
	 * cardinality and meta class first, then name, alias and order in composite role.
	 */
	@Override
	protected List<IIdentityFunctionBlock> getMembers(final ICompareEnvironment compareEnvironment,
			final IIdentityFunctionModelInfo modelInfo) {
		final List<IIdentityFunctionBlock> members = new ArrayList<IIdentityFunctionBlock>();

		final AbstractIdentityFunctionBlock compositeRoleBlock = new CompositeRoleNameBlock(
				compareEnvironment);
		final RelationCardinalityNameBlock relationCardinalityNameBlock = new RelationCardinalityNameBlock(
				compareEnvironment);
		final MetaClassNameBlock metaClassNameBlock = new MetaClassNameBlock(
				compareEnvironment);
		final NameBlock nameBlock = new NameBlock(compareEnvironment);
		final AliasNameBlock aliasNameBlock = new AliasNameBlock(
				compareEnvironment);
		final OrderInCompositeRoleNameBlock orderInCompositeRoleNameBlock = new OrderInCompositeRoleNameBlock(
				compareEnvironment);

		// With ignoring on, for example when the factory finds roots of different meta classes,
		// these three criteria take no part in matching.
		if (!isIgnoreMetaClass(compareEnvironment, modelInfo)) {
			members.add(compositeRoleBlock);
			members.add(relationCardinalityNameBlock);
			members.add(metaClassNameBlock);
		}
		members.add(nameBlock);
		members.add(aliasNameBlock);
		members.add(orderInCompositeRoleNameBlock);

		return members;
	}

	/**
	 * Only the environment flag is read and modelInfo is not consulted, so every element of one
	 * comparison gets the same block set.
	 */
	private boolean isIgnoreMetaClass(
			final ICompareEnvironment compareEnvironment,
			final IIdentityFunctionModelInfo modelInfo) {

		return compareEnvironment.isIgnoreMetaClass();
	}
	
	
}
