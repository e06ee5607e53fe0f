// Stand-in for the platform API type ru.novosoft.mdf.impl.RunStates, written from its callers in this plug-in.
package ru.novosoft.mdf.impl;

public enum RunStates {
	TRANSACTIONAL,
	DISABLED_DYNAMIC_LOAD,
	AUTHORITY_MANAGMENT_DISABLED
}
