// Stand-in for the platform API type ru.novosoft.mdf.ext.MDFFile, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

import java.util.Date;

import aquintos.mdf.filesupport.IMDFFileManager;
import aquintos.mdf.filesupport.IMDFResource;

public interface MDFFile extends MDFObject {

	IMDFResource getFile();

	String mdfGetFileID();

	void mdfSetFileID(String fileId, IMDFFileManager fileManager);

	String mdfGetOrigFileName();

	String mdfGetCheckSum();

	void mdfSetCheckSum(String checkSum, IMDFFileManager fileManager);

	long mdfGetFileSize();

	void mdfSetFileSize(long fileSize, IMDFFileManager fileManager);

	Date mdfGetFileCreationTime();

	void mdfSetFileCreationTime(Date creationTime, IMDFFileManager fileManager);

	Date mdfGetFileLastModificationTime();

	void mdfSetFileLastModificationTime(Date lastModificationTime, IMDFFileManager fileManager);
}
