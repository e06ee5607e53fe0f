/*
 * Pairs elements of a first model tree with counterparts in a second tree, returning a map from
 * model-1 objects to their matches or null. getIdentityPairs walks model-1 elements and asks the
 * shared identity function chain for a match among the contents of the parent's model-2
 * counterpart, retrying once with all walked model-1 elements as the second set. A UUID set shared
 * within one call rejects any model-2 object matched twice. Unmatched elements map to null, and so
 * do the objects collected beneath them.
 */
package vi.mdf.nodsl.modeling.util.modelcompare;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.helper.ICompareEnvironment;
import vi.mdf.nodsl.modeling.util.modelcompare.helper.IIdentityFunctionMatch;

public class IdentityMatchProvider {
	
	private IIdentityFunction _chain;
	
	public IdentityMatchProvider(IIdentityFunction identityFunction) {
		_chain = identityFunction;
	}
	
	public Map<MDFObject, MDFObject> getIdentityPairs(MDFObject rootModel1,
			MDFObject rootModel2) {
		Map<MDFObject, MDFObject> pairs = new HashMap<MDFObject, MDFObject>();
		final Set<String> alreadyMappedObjects = new HashSet<String>();

		final ICompareEnvironment compareEnvironment = _chain
				.getCompareEnvironment();

		final Collection<MDFObject> elementsModel1 = new ArrayList<MDFObject>(
				1000);
		// In root-only mode just rootModel1 is walked, and the two composite parents are paired,
		// so rootModel1 is matched among the second parent's contents.
		if (compareEnvironment.isJustRootCompare()) {
			elementsModel1.add(rootModel1);
			pairs.put(rootModel1.refImmediateComposite(),
					rootModel2.refImmediateComposite());
		} else {
			MDFObjectUtil.getAllChildrenRecursive(rootModel1, elementsModel1);
			pairs.put(rootModel1, rootModel2);
		}

		for (final MDFObject elementModel1 : elementsModel1) {
			// Keys already present, such as the root or children nulled by addAllChildren, are not
			// matched again.
			if (pairs.containsKey(elementModel1)) {
				continue;
			}

			final MDFObject parentModel1 = elementModel1.refImmediateComposite();
			final MDFObject parentModel2 = pairs.get(parentModel1);

			// A parent that is missing from pairs or mapped to null gives null here, so the
			// element is not matched.
			if (parentModel2 != null) {
				final Set<MDFObject> elementsModelChilds2 = parentModel2.mdfGetElementContents();
				final Set<MDFObject> elementsModelChilds1 = parentModel1.mdfGetElementContents();

				IIdentityFunctionModelInfo modelInfo = new IdentityFunctionModelInfo(elementModel1, elementsModelChilds1,
						elementsModelChilds2);

				MDFObject match = getMatch(_chain, modelInfo, alreadyMappedObjects);

				// Null can also mean the chain's answer was already taken by an earlier element.
				if (match == null) {
					modelInfo = new IdentityFunctionModelInfo(elementModel1,
							elementsModel1, elementsModelChilds2);
					match = getMatch(_chain, modelInfo, alreadyMappedObjects);
				}

				pairs.put(elementModel1, match);
				
				if (match == null) {
					addAllChildren(pairs, elementModel1);
				}
			} else {
				addAllChildren(pairs, elementModel1);
			}
		}
		return pairs;
	}
	
	
	
	/**
	 * Uses a fresh UUID set, so nothing is rejected as already mapped across separate calls.
	 */
	public MDFObject getMatch(IIdentityFunctionModelInfo modelInfo) {

		final MDFObject match = getMatch(_chain, modelInfo, new HashSet<String>());
		return match;
	}
	
	
	private static MDFObject  getMatch(final IIdentityFunction chain,
			final IIdentityFunctionModelInfo modelInfo, final Set<String> alreadyMappedObjects) {

		MDFObject match = null;
		IIdentityFunctionMatch calculate = chain
				.calculate(modelInfo);

		if (calculate != null) {
			match = calculate.getMatch();
		}

		if (match != null) {
			// Only accepted matches record their UUID, so a rejected duplicate returns null and
			// leaves the set unchanged.
			if (alreadyMappedObjects.contains(match.getUUID())) {
				match = null;
			} else {
				alreadyMappedObjects.add(match.getUUID());
			}
		}
		return match;
	}
	
	/**
	 * Maps every object collected by getAllChildrenRecursive to null, overwriting any pair stored
	 * for it earlier.
	 */
	private static void addAllChildren(Map<MDFObject, MDFObject> pairs,
			final MDFObject elementModel1) {
		final Set<MDFObject> elementModel1Children = new HashSet<MDFObject>();
		MDFObjectUtil.getAllChildrenRecursive(elementModel1,
				elementModel1Children);

		for (final MDFObject elementModel1Child : elementModel1Children) {
			pairs.put(elementModel1Child, null);
		}
	}
}
