// Stand-in for the platform API type com.elredor.generalStore.model.IPersistable, written from its callers in this plug-in.
package com.elredor.generalStore.model;

public interface IPersistable {

	boolean isScheduledForRemove();
}
