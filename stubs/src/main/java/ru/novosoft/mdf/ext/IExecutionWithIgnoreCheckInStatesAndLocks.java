// Stand-in for the platform API type ru.novosoft.mdf.ext.IExecutionWithIgnoreCheckInStatesAndLocks, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

import java.util.EnumSet;
import java.util.Map;

import aquintos.mdf.modification.ModifiableState;

public interface IExecutionWithIgnoreCheckInStatesAndLocks {

	Map<MDFObjectWrapper, EnumSet<ModifiableState>> getMissingArtefactsStates();
}
