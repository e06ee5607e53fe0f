// Stand-in for the platform API type aquintos.authentication.DefaultLogin, written from its callers in this plug-in.
package aquintos.authentication;

import java.util.HashMap;
import java.util.Map;

/** A local login: empty host, the user name of the JVM, no role, type 0. */
public class DefaultLogin implements ILogin {
	private String _host = "";
	private String _login = System.getProperty("user.name", "");
	private String _roleName;
	private String _dataStoreName;
	private int _type;
	private final Map<String, String> _customData = new HashMap<>();

	public DefaultLogin() {
	}

	@Override
	public String getHost() {
		return _host;
	}

	@Override
	public String getLogin() {
		return _login;
	}

	@Override
	public String getRoleName() {
		return _roleName;
	}

	@Override
	public String getDataStoreName() {
		return _dataStoreName;
	}

	@Override
	public void setDataStoreName(String dataStoreName) {
		_dataStoreName = dataStoreName;
	}

	@Override
	public String getCustomData(String key) {
		return _customData.get(key);
	}

	@Override
	public int getType() {
		return _type;
	}
}
