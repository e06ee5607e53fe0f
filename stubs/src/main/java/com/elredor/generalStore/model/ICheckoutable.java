// Stand-in for the platform API type com.elredor.generalStore.model.ICheckoutable, written from its callers in this plug-in.
package com.elredor.generalStore.model;

public interface ICheckoutable {

	boolean isCheckedout();

	/** The name of the object's metaclass. */
	String getObjectClass();
}
