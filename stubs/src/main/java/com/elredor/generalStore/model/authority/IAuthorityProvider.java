// Stand-in for the platform API type com.elredor.generalStore.model.authority.IAuthorityProvider, written from its callers in this plug-in.
package com.elredor.generalStore.model.authority;

public interface IAuthorityProvider<T0, T1, T2> {

	void setEnableWhitelistCheckMode(boolean enable);
}
