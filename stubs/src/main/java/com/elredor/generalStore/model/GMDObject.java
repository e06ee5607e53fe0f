// Stand-in for the platform API type com.elredor.generalStore.model.GMDObject, written from its callers in this plug-in.
package com.elredor.generalStore.model;

/** The status flags of a model object (checkout, lock, revision, scope, change state). */
public interface GMDObject {

	int getObjectStatusFlags();

	boolean isChanged();

	void setChanged(boolean changed);

	boolean isCheckedout();

	void setCheckoutStatus(boolean checkedOut);

	boolean isCheckedoutInDatabase();

	void setDBCheckoutStatus(boolean checkedOutInDatabase);

	boolean isLocked();

	void setLockStatus(boolean locked);

	boolean isSharedLocked();

	void setSharedLockStatus(boolean sharedLocked);

	boolean isNewestRevision();

	void setNewestRevisionStatus(boolean newestRevision);

	boolean isRecreatedLocally();

	void setRecreatedLocallyStatus(boolean recreatedLocally);

	boolean isInScope();

	void setInScope(boolean inScope);

	boolean isInScopeBoundary();

	void setInScopeBoundary(boolean inScopeBoundary);

	boolean isOutOfScopeNavigable();

	void setOutOfScopeNavigable(boolean outOfScopeNavigable);

	boolean hasReuse();

	boolean hasInvisibleReuse();

	void setInvisibleReuse(boolean invisibleReuse);

	boolean hasHiddenChildrenChanged();

	void setDisabledCheckAccessStatus(boolean disabledCheckAccess);
}
