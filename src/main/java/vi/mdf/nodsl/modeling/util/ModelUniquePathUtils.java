/*
 * Builds slash-separated path strings that identify a model from login data, with one builder each
 * for 2-tier, 3-tier and file-system setups. Host and login names are lower-cased, while role
 * names and context IDs are kept as given.
 */
package vi.mdf.nodsl.modeling.util;

import aquintos.authentication.CustomDataConstants;
import aquintos.authentication.ILogin;

public class ModelUniquePathUtils
{
	private static final String ADMIN_DS = "ADMIN";

	public static String getUniquePath2TierModel(final ILogin login, final boolean withProjectName)
	{
		final StringBuffer sb = new StringBuffer();
		sb.append(login.getHost().toLowerCase() + "/");
		sb.append(login.getCustomData(CustomDataConstants.SID.getKey()) + "/");
		sb.append(login.getLogin().toLowerCase() + "/");
		// Data stores whose name starts with "AUTH_MODEL" leave out the role segment, even when a
		// role is set.
		if (!login.getDataStoreName().startsWith("AUTH_MODEL"))
		{
			if (login.getRoleName() != null && !login.getRoleName().equals(""))
			{
				sb.append(login.getRoleName() + "/");
			}
		}
		if (withProjectName)
		{
			// 2tier
			sb.append(login.getDataStoreName().toLowerCase());
		}
		return sb.toString();
	}

	public static String getUniquePath3TierModel(ILogin login, String contextId, boolean withProjectName)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(login.getHost().toLowerCase() + "/");
		sb.append(login.getLogin().toLowerCase() + "/");
		if (login.getRoleName() != null && !login.getRoleName().equals(""))
		{
			sb.append(login.getRoleName() + "/");
		}
		if (withProjectName)
		{
			// Example: host "Srv", login "Bob", no role, no data store, context "c1" gives
			// "srv/bob/ADMIN/c1"; ADMIN is not lower-cased.
			if (login.getDataStoreName() == null)
			{
				// no data store name, use the admin data store
				sb.append(ADMIN_DS);
			}
			else
			{
				sb.append(login.getDataStoreName().toLowerCase());
			}
			sb.append("/");
		}
		if (contextId != null)
		{
			sb.append(contextId);
		}
		return sb.toString();
	}

	public static String getUniquePathFileSystemModel(ILogin login, boolean withProjectName)
	{
		StringBuffer sb = new StringBuffer();
		// An empty host becomes "localhost/".
		if ("".equals(login.getHost()))
		{
			sb.append("localhost/");
		}
		else
		{
			sb.append(login.getHost().toLowerCase() + "/");
		}
		if (withProjectName)
		{
			String customModelPath = login.getDataStoreName().toLowerCase();
			// The suffix is checked after lower-casing, so "C:/Models/Demo.EEA" gives
			// "c:/models/demo".
			if (customModelPath.endsWith(".eea"))
			{
				sb.append(customModelPath.substring(0, customModelPath.lastIndexOf(".eea")).trim());
			}
			else
			{
				sb.append(customModelPath.trim());
			}
		}
		return sb.toString();
	}

}
