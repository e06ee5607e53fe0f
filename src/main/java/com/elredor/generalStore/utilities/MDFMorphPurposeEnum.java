package com.elredor.generalStore.utilities;

/**
 * The purpose for which an artifact is morphed during a checkout.
 */
public enum MDFMorphPurposeEnum {
	/** the artifact gets a new revision in its branch */
	CHECKOUT_WITH_REVISION,
	/** the artifact is checked out as a new branch */
	CHECKOUT_AS_BRANCH
}
