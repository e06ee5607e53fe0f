package vi.mdf.nodsl.modeling.util.modelcompare.helper;

import aquintos.utilities.ObjectUtils;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.MultiplicityType;

import ru.novosoft.mdf.ext.MDFObject;

import vi.mdf.nodsl.modeling.util.modelcompare.IIdentityFunctionModelInfo;
import vi.mdf.nodsl.modeling.util.modelcompare.IdentityFunctionMatch;
import vi.mdf.nodsl.modeling.util.modelcompare.IdentityFunctionModelInfo;
import vi.mdf.nodsl.modeling.util.modelcompare.IdentityMatchProvider;
import vi.mdf.nodsl.modeling.util.modelcompare.IdentityMatchProviderFactory;

/**
 * Utility methods used in different identity functions,
 * e.g. check for attribute values equality, check for same meta model type, etc.
 */
public class ModelCompareUtil {

	/**
	 * Builds the mdf objects if there are artifact objects.
	 * 
	 * @param artifacts
	 *            Artifact document model objects to build the mdf document model objects
	 * @return mdf objects of given artifact document model objects
	 */
	public static Collection<MDFObject> buildMDF(final Collection<IIdentityFunctionMatch> artifacts) {
		// Keeps the size and order of the input. A null match is added as null.
		final Collection<MDFObject> retVal = new ArrayList<>(artifacts.size());
		for (final IIdentityFunctionMatch match : artifacts) {
			final MDFObject mdfObject = match.getMatch();
			retVal.add(mdfObject);
		}
		return retVal;
	}

	/**
	 * Builds the artifact object if there are mdf document model objects.
	 * 
	 * @param artifacts
	 *            mdf document model objects to build the artifact document model objects
	 * @return artifact object of given Artifact document model objects
	 */
	public static Collection<IIdentityFunctionMatch> build(final Collection<MDFObject> artifacts) {
		// Wraps each object in a new IdentityFunctionMatch, one per element, in input order.
		final Collection<IIdentityFunctionMatch> retVal = new ArrayList<>(artifacts.size());
		for (final MDFObject mdfObject : artifacts) {
			final IIdentityFunctionMatch match = new IdentityFunctionMatch(mdfObject);
			retVal.add(match);
		}
		return retVal;
	}

	/**
	 * Checks if the composite role of mdf objects are equals.
	 * 
	 * @param mdfObject1
	 *            first mdf document model objects to check the composite role
	 * @param mdfObject2
	 *            second mdf document model objects to check the composite role
	 * @return true if the composite role of mdf objects are equals, false otherwise
	 */
	public static boolean isEqualCompositeRole(final MDFObject mdfObject1, final MDFObject mdfObject2) {
		if (ObjectUtils.equalsSafely(getCompositeRole(mdfObject1), getCompositeRole(mdfObject2))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the composite role of mdf objects.
	 * 
	 * @param mdfObject
	 *            mdf document model object to retrieve the immediate composite attribute
	 * @return composite role of mdf objects
	 */
	public static String getCompositeRole(MDFObject mdfObject) {
		return mdfObject.mdfGetImmediateCompositeAttribute();
	}

	/**
	 * Checks if the cardinality of mdf objects are equals.
	 * 
	 * @param mdfObject1
	 *            first mdf document model object to check the cardinality
	 * @param mdfObject2
	 *            second mdf document model object to check the cardinality
	 * @return true if the cardinality of mdf objects are equals, false otherwise
	 */
	public static boolean isEqualRelationCardinality(final MDFObject mdfObject1, final MDFObject mdfObject2) {
		// Two objects with no immediate composite both yield null and so count as equal.
		if (Objects.equals(getRelationCardinality(mdfObject1), getRelationCardinality(mdfObject2))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the cardinality of mdf objects.
	 * 
	 * @param mdfObject
	 *            mdf document model object to get the cardinality
	 * @return cardinality of mdf objects
	 */
	public static MultiplicityType getRelationCardinality(final MDFObject mdfObject) {
		// An object with no immediate composite has no association end to look up, so null is
		// returned.
		if (mdfObject.refImmediateComposite() == null) {
			return null;
		}
		final AssociationEnd associationEnd = MDFObjectUtil.getAssociationEnd(mdfObject.refImmediateComposite(),
				getCompositeRole(mdfObject));
		final MultiplicityType multiplicity = associationEnd.getMultiplicity();
		return multiplicity;
	}

	/**
	 * Checks if mdf objects have a composite relation to one.
	 * 
	 * @param mdfObject
	 *            mdf document model object to check composite relation to one
	 * @return true if the mdf objects have a composite relation to one,
	 *         false otherwise
	 */
	public static boolean isTo1CompositeRelation(final MDFObject mdfObject) {
		// No cardinality, which means no composite, counts as not to-one.
		final MultiplicityType relationCardinality = getRelationCardinality(mdfObject);
		if (relationCardinality == null) {
			return false;
		}
		// Only an upper bound of exactly 1 qualifies, so 0..1 and 1..1 pass and 0..* does not.
		final boolean isTo1 = relationCardinality.getUpper() == 1;
		return isTo1;
	}

	/**
	 * Checks if mdf objects have the same meta model type.
	 * 
	 * @param mdfObject1
	 *            first mdf document model object to check if they have the
	 *            same meta model type
	 * @param mdfObject2
	 *            second mdf document model object to check if they have the
	 *            same meta model type
	 * @return true if the mdf objects have same meta model type, false otherwise
	 */
	public static boolean isEqualMetaClass(final MDFObject mdfObject1, final MDFObject mdfObject2) {
		// Both objects must be non-null. Their meta objects are compared with equals.
		if (mdfObject1.refMetaObject().equals(mdfObject2.refMetaObject())) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if mdf objects has the same order in the same composite role.
	 * 
	 * @param mdfObject1
	 *            first mdf document model object to check if they have the
	 *            same order in the same composite role
	 * @param mdfObject2
	 *            second mdf document model object to check if they have the
	 *            same order in the same composite role
	 * @return true if the mdf objects have same order in the same composite role, false otherwise
	 */
	public static boolean isEqualOrderInSameCompositeRole(final MDFObject mdfObject1, final MDFObject mdfObject2) {
		// The role is checked first because positions only compare within one role. Index 0 in two
		// different roles still fails.
		if (isEqualCompositeRole(mdfObject1, mdfObject2) && isEqualOrderInCompositeRole(mdfObject1, mdfObject2)) {
			return true;
		}
		return false;
	}

	private static boolean isEqualOrderInCompositeRole(final MDFObject mdfObject1, final MDFObject mdfObject2) {
		final int indexOfChildInParentCompositeRelation1 = MDFObjectUtil
				.getIndexOfChildInParentCompositeRelation(mdfObject1);
		final int indexOfChildInParentCompositeRelation2 = MDFObjectUtil
				.getIndexOfChildInParentCompositeRelation(mdfObject2);
		// -1 on either side makes the orders unequal, even when both sides are -1.
		if (indexOfChildInParentCompositeRelation1 != -1 && indexOfChildInParentCompositeRelation2 != -1) {
			if (indexOfChildInParentCompositeRelation1 == indexOfChildInParentCompositeRelation2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each call returns a new instance with all flags false, no providers and an empty
	 * invalid-match map, so callers can set flags freely.
	 */
	public static ICompareEnvironment getDefaultCompareEnvironment() {
		final ICompareEnvironment retVal = new CompareEnvironment();
		return retVal;
	}

	public static boolean isValidMatch(IIdentityFunctionModelInfo modelInfo,
			IIdentityFunctionMatch calculatedMatch, ICompareEnvironment oldCompareEnvironment) {
		MDFObject artifactModel2 = calculatedMatch.getMatch();
		return isValidMatch(modelInfo, artifactModel2, oldCompareEnvironment);
	}

	/**
	 * Rejects the match if its UUID pair is listed as invalid. Unless this is already a
	 * right-to-left check, it also requires the match to map back to the same model1 object.
	 */
	public static boolean isValidMatch(IIdentityFunctionModelInfo modelInfo, MDFObject match,
			ICompareEnvironment oldCompareEnvironment) {
		if ((oldCompareEnvironment.getInvalidmatches() != null) && (!oldCompareEnvironment.getInvalidmatches().keySet().isEmpty())) {
			String uuid1 = modelInfo.getModel1MdfObject().getUUID();
			String uuid2 = match.getUUID();
			// uuid1 is tried as a key first, and uuid2 only when uuid1 is absent. With {A→B}, both
			// (A,B) and (B,A) are rejected. With {A→C, B→A}, the pair (A,B) passes: the A key is
			// found, C is not B, and the B→A entry is never read.
			if (oldCompareEnvironment.getInvalidmatches().containsKey(uuid1)) {
				String secondUUID = oldCompareEnvironment.getInvalidmatches().get(uuid1);
				if (secondUUID.equals(uuid2)) {
					return false;
				}
			} else if (oldCompareEnvironment.getInvalidmatches().containsKey(uuid2)) {
				String firstUUID = oldCompareEnvironment.getInvalidmatches().get(uuid2);
				if (firstUUID.equals(uuid1)) {
					return false;
				}
			}
		}

		// In the reverse run this returns before the next step, so no further reverse check is
		// started.
		if (oldCompareEnvironment.isRightToLeftCheck()) {
			return true;
		}

		// check the reverse direction: the match must map back to the original object
		ICompareEnvironment clone = oldCompareEnvironment.clone();
		// Only the root is compared in reverse. The right-to-left flag makes any isValidMatch
		// under this environment return at the check above.
		clone.setJustRootCompare(true);
		clone.setRightToLeftCheck(true);
		IdentityMatchProvider matchProvider = IdentityMatchProviderFactory.buildIdentityMatchProvider(clone, match);

		// The models are swapped so the search runs from the match's side back toward model1.
		IIdentityFunctionModelInfo newModelInfo = new IdentityFunctionModelInfo(match, modelInfo.getModel2(),
				modelInfo.getModel1());
		MDFObject possibleMatch = matchProvider.getMatch(newModelInfo);
		// Identity comparison, so the reverse result must be the very same object. A null result
		// rejects the match.
		if ((possibleMatch != null) && (possibleMatch == modelInfo.getModel1MdfObject())) {
			return true;
		}
		return false;
	}

}
