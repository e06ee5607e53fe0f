// Stand-in for the platform API type ru.novosoft.mdf.ext.event.MDFRefusedFeatureChangeAction, written from its callers in this plug-in.
package ru.novosoft.mdf.ext.event;

public interface MDFRefusedFeatureChangeAction {
}
