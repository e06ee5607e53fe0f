package com.elredor.generalStore.utilities;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * An additional constraint which decides whether an artifact is considered.
 */
public interface IAdditionalModelConstrain {

	/**
	 * @param mdfObject the artifact to check
	 * @return <code>true</code> if the constraint applies to the artifact
	 */
	boolean isConstrainActive(MDFObject mdfObject);
}
