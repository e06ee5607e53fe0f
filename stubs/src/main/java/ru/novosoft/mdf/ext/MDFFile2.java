// Stand-in for the platform API type ru.novosoft.mdf.ext.MDFFile2, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

import java.io.File;
import java.util.Map;

public interface MDFFile2 extends MDFFile {

	String getOrigFileName();

	String getInferredIdentity();

	Map<String, String> getUUIDMapping();

	void mdfReattachFile(File file, String fileName);
}
