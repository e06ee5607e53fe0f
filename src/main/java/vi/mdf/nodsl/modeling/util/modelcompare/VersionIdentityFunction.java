/*
 * An identity function made of four UUID-based blocks, for object, branch, revision and local
 * reuse sequence, in that fixed order whatever the model info. The factory puts it ahead of the
 * name or parametrized function when version matching is requested, so it heads both the full
 * chain and the version-only chain.
 */
package vi.mdf.nodsl.modeling.util.modelcompare;

import java.util.ArrayList;
import java.util.List;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.module.AbstractIdentityFunctionBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.IIdentityFunctionBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.versionidentity.BranchUUIDBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.versionidentity.LocalReuseSequenceUUIDBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.versionidentity.ObjectUUIDBlock;
import vi.mdf.nodsl.modeling.util.modelcompare.module.versionidentity.RevisionUUIDBlock;

public class VersionIdentityFunction extends AbstractIdentityFunction {

	public VersionIdentityFunction(ICompareEnvironment compareEnvironment)  {
		super(compareEnvironment);
	}

	@Override
	protected List<IIdentityFunctionBlock> getMembers(final ICompareEnvironment compareEnvironment,
			final IIdentityFunctionModelInfo modelInfo) {

		// Initionaization of block chain

		final AbstractIdentityFunctionBlock objectBlock = new ObjectUUIDBlock(
				compareEnvironment);

		final AbstractIdentityFunctionBlock branchBlock = new BranchUUIDBlock(
				compareEnvironment);

		final AbstractIdentityFunctionBlock revisionBlock = new RevisionUUIDBlock(
				compareEnvironment);

		final AbstractIdentityFunctionBlock localReuseSequenceBlock = new LocalReuseSequenceUUIDBlock(
				compareEnvironment);

		// List order sets block order: object first, then branch, revision and local reuse
		// sequence.
		final List<IIdentityFunctionBlock> members = new ArrayList<IIdentityFunctionBlock>();
		members.add(objectBlock);
		members.add(branchBlock);
		members.add(revisionBlock);
		members.add(localReuseSequenceBlock);

		return members;
	}
}
