package vi.mdf.nodsl.modeling.util.transfer;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AssociationEnd;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * The central facade to determine whether a deletion of MDF objects is
 * possible. There are two different modus when checking for possible actions -
 * the optimistic and the pessimistic mode. In the pessimistic mode only actions
 * are allowed when a corresponding tag (here 'deleteable') is found. The
 * optimistic mode is the default.
 */
public class GModelDeleteAction
{
	/**
	 * The default tag name for the key to test on when it comes to check whether
	 * a delete is possible.
	 */
	private static final String DELETEABLE = "deleteable";
	/**
	 * Deletion defaults to optimistic mode, unlike moves; the flag is static, so it applies to
	 * every caller.
	 */
	private static boolean _pessimistic = false;

	private static final String DOT = ".";

	/**
	 * Checks if a list of mdf elements can be deleted and returns the result.
	 */
	public static boolean isDeleteable(List mdfObjectsToCopy)
	{
		// An empty list counts as deleteable; the first element that fails stops the check.
		Iterator iter = mdfObjectsToCopy.iterator();
		while (iter.hasNext())
		{
			MDFObject object = (MDFObject) iter.next();
			if (!isDeleteable(object))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks whether one mdf element can be deleted.
	 */
	public static boolean isDeleteable(MDFObject object)
	{
		// Objects that refuse change are never deleteable, whatever their tags say.
		if (!object.refIsAllowedToChange())
		{
			return false;
		}
		if (_pessimistic)
		{
			return GModelEditor.isPessimisticAction(object, DELETEABLE);
		}
		else
		{
			return GModelEditor.isOptimisticAction(object, DELETEABLE);
		}
	}

	/**
	 * Returns the current state of the pessimistic/optimistic mode of the deletion
	 * check.
	 */
	public static boolean isPessimistic()
	{
		return _pessimistic;
	}

	/**
	 * Sets the pessimistic/optimistic mode of the deletion check.
	 */
	public static void setPessimistic(boolean thePessimisticStatus)
	{
		_pessimistic = thePessimisticStatus;
	}

	/**
	 * Cache keyed by the full role name and never evicted; the MDF object passed on the first
	 * lookup of a name decides the end returned for all later calls with that name.
	 */
	private static Map<String, AssociationEnd> _fullRoleName2AssociationEnd = new HashMap<>();

	public static AssociationEnd getAssociationEnd(String fullRoleName, MDFObject mdf)
	{
		AssociationEnd ae = _fullRoleName2AssociationEnd.get(fullRoleName);

		if (ae == null)
		{
			// Only the part after the last dot is resolved, e.g. "a.b.role" gives "role"; with no
			// dot, lastIndexOf is -1 and the whole name is used.
			int index = fullRoleName.lastIndexOf(GModelDeleteAction.DOT);
			String rolename = fullRoleName.substring(index + 1);
			ae = MDFObjectUtil.getAssociationEnd(mdf, rolename);
			_fullRoleName2AssociationEnd.put(fullRoleName, ae);
		}
		return ae;
	}

}
