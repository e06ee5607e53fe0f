// Stand-in for the platform API type aquintos.mdf.filesupport.IFileResource, written from its callers in this plug-in.
package aquintos.mdf.filesupport;

public interface IFileResource extends IMDFResource {

	String getFileName();

	String getPath();
}
