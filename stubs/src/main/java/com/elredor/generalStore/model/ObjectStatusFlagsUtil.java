// Stand-in for the platform API type com.elredor.generalStore.model.ObjectStatusFlagsUtil, written from its callers in this plug-in.
package com.elredor.generalStore.model;

public final class ObjectStatusFlagsUtil {

	private ObjectStatusFlagsUtil() {
	}

	/** Returns the flags with the given flag bits set. */
	public static int setFlags(int flags, int flagsToSet) {
		return flags | flagsToSet;
	}
}
