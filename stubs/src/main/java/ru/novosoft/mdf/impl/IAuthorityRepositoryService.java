// Stand-in for the platform API type ru.novosoft.mdf.impl.IAuthorityRepositoryService, written from its callers in this plug-in.
package ru.novosoft.mdf.impl;

import aquintos.utilities.concurrent.ICallable;

import ru.novosoft.mdf.ext.MDFAutoCloseable;

public interface IAuthorityRepositoryService {

	<T, E extends Exception> T runWithTemporaryEnabledAuthority(ICallable<T, E> callable) throws E;

	MDFAutoCloseable execWithTemporaryEnabledAuthority();

	void runAuthorityManagementDisabled(Runnable runnable);
}
