// Stand-in for the platform API type ru.novosoft.mdf.ext.IAccessFilter, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

public interface IAccessFilter {
}
