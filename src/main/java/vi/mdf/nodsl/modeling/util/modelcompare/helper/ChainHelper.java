/*
 * Links the given identity function blocks, or identity functions, into a singly linked chain by
 * calling setNext on each element with its successor in list order. The last element's next is
 * left as it was.
 */
package vi.mdf.nodsl.modeling.util.modelcompare.helper;

import java.util.List;

import vi.mdf.nodsl.modeling.util.modelcompare.IIdentityFunction;
import vi.mdf.nodsl.modeling.util.modelcompare.module.IIdentityFunctionBlock;

/**
 * Helper method to build up a chain of identity functions.
 */
public class ChainHelper {

	public static void connectChainIFB(List<IIdentityFunctionBlock> chainMembers) {
		// With zero or one element there is no pair to link, so the list is left unchanged.
		if (chainMembers.size() < 2) {
			return;
		}
		// The loop stops one short of the end; for three members it links 0 to 1 and then 1 to 2.
		for (int i = 0; i < (chainMembers.size() -1); i++) {
			IIdentityFunctionBlock base = chainMembers.get(i);
			IIdentityFunctionBlock next = chainMembers.get(i + 1);
			base.setNext(next);
		}
	}

	public static void connectChainIF(List<IIdentityFunction> chainMembers) {
		if (chainMembers.size() < 2) {
			return;
		}
		for (int i = 0; i < (chainMembers.size() -1); i++) {
			IIdentityFunction base = chainMembers.get(i);
			IIdentityFunction next = chainMembers.get(i + 1);
			base.setNext(next);
		}
	}
}
