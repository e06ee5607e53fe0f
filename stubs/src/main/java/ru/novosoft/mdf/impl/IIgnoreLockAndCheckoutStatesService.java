// Stand-in for the platform API type ru.novosoft.mdf.impl.IIgnoreLockAndCheckoutStatesService, written from its callers in this plug-in.
package ru.novosoft.mdf.impl;

import ru.novosoft.mdf.ext.IIgnoreCheckInStatesAndLocksResult;

public interface IIgnoreLockAndCheckoutStatesService {

	IIgnoreCheckInStatesAndLocksResult getIgnoreCheckInStatesAndLocksResult();
}
