// Stand-in for the platform API type aquintos.mdf.filesupport.validator.ChangedFileData, written from its callers in this plug-in.
package aquintos.mdf.filesupport.validator;

public class ChangedFileData {
}
