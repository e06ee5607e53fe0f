// Stand-in for the platform API type aquintos.mdf.filesupport.IMDFResource, written from its callers in this plug-in.
package aquintos.mdf.filesupport;

import java.io.File;

import ru.novosoft.mdf.ext.MDFFile;

/** A resource managed by the file manager: the local copy of a file object's (or rich text's) content. */
public interface IMDFResource {

	MDFFile getMDFFile();

	File getFile();

	String getFileId();

	String getCheckSum();

	long getSize();

	boolean hasLocalCopy();

	String getLocation();

	String getFileNameFromMDFFile();

	void rename(String newFileName);
}
