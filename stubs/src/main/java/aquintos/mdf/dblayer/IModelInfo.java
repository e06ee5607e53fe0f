// Stand-in for the platform API type aquintos.mdf.dblayer.IModelInfo, written from its callers in this plug-in.
package aquintos.mdf.dblayer;

public interface IModelInfo {

	String getModelUUID();

	int getMajorVersion();

	int getMinorVersion();
}
