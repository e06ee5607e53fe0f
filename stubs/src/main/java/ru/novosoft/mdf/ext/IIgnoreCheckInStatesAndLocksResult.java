// Stand-in for the platform API type ru.novosoft.mdf.ext.IIgnoreCheckInStatesAndLocksResult, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

import java.util.EnumSet;
import java.util.Map;

import aquintos.mdf.modification.ModifiableState;

public interface IIgnoreCheckInStatesAndLocksResult {

	Map<MDFObjectWrapper, EnumSet<ModifiableState>> getMissingArtefactsStates();

	void putMissingArtefactState(MDFObjectWrapper wrapper, ModifiableState missingState);
}
