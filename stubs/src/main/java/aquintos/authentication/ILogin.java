// Stand-in for the platform API type aquintos.authentication.ILogin, written from its callers in this plug-in.
package aquintos.authentication;

/** Login information of a model data store. */
public interface ILogin {
	String getHost();

	String getLogin();

	String getRoleName();

	String getDataStoreName();

	void setDataStoreName(String dataStoreName);

	String getCustomData(String key);

	int getType();
}
