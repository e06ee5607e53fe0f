// Stand-in for the platform API type ru.novosoft.mdf.ext.event.MDFRefusedDisabledDynamicLoadAction, written from its callers in this plug-in.
package ru.novosoft.mdf.ext.event;

public interface MDFRefusedDisabledDynamicLoadAction {
}
