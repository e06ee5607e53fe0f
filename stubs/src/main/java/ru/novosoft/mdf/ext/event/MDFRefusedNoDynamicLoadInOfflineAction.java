// Stand-in for the platform API type ru.novosoft.mdf.ext.event.MDFRefusedNoDynamicLoadInOfflineAction, written from its callers in this plug-in.
package ru.novosoft.mdf.ext.event;

public interface MDFRefusedNoDynamicLoadInOfflineAction {
}
