// Stand-in for the platform API type ru.novosoft.mdf.impl.UpdateConflictResult, written from its callers in this plug-in.
package ru.novosoft.mdf.impl;

public class UpdateConflictResult {
}
