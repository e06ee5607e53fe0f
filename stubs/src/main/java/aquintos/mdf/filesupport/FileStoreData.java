// Stand-in for the platform API type aquintos.mdf.filesupport.FileStoreData, written from its callers in this plug-in.
package aquintos.mdf.filesupport;

/** The data stored with a file resource. */
public class FileStoreData {

	private final String _checkSum;

	public FileStoreData(String checkSum) {
		_checkSum = checkSum;
	}

	public String getCheckSum() {
		return _checkSum;
	}
}
