package vi.mdf.nodsl.modeling.util.transfer;

import java.util.Collection;
import java.util.List;

import javax.jmi.model.MofClass;
import javax.jmi.model.Tag;
import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFTag;

/**
 * Helps editing a MDF element.
 */
public class GModelEditor
{

	private static final String FALSE = "false";
	private static final String TRUE = "true";

	/**
	 * Allows the action unless the tag of the action is set to "false".
	 */
	public static boolean isOptimisticAction(RefObject theObject, String theAction)
	{
		// Only the first matching tag with a non-empty value list decides; matching tags without
		// values are skipped. Any first value other than "false" allows the action.
		Collection<Tag> tags = getTagsOnObject(theObject);

		for (Tag currentTag : tags)
		{
			if (currentTag.getTagId().equals(theAction))
			{
				List<?> values = currentTag.getValues();
				if (!values.isEmpty())
				{
					if (values.get(0).equals(FALSE))
					{
						return false;
					}
					else
					{
						return true;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Allows the action only if the tag of the action is set to "true".
	 */
	public static boolean isPessimisticAction(RefObject theObject, String theAction)
	{
		// The opposite default: no matching tag, or only empty ones, denies the action, and only
		// an exact "true" first value allows it.
		Collection<Tag> tags = getTagsOnObject(theObject);

		for (Tag currentTag : tags)
		{
			if (currentTag.getTagId().equals(theAction))
			{
				List<?> values = currentTag.getValues();
				if (!values.isEmpty())
				{
					if (values.get(0).equals(TRUE))
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Checks whether the tag 'children_always_moveable' is set to "true" on the
	 * parent. If so, children of the parent can always be moved.
	 */
	public static boolean isParentChildrenAlwaysMoveable(MDFObject theObject)
	{
		// 1. get the element parent
		// 2. get its tags
		// 3. check whether the tag is set on the parent
		// 4. if so, return whether its first value is "true"

		MDFObject parent = theObject.refImmediateComposite();
		// An object without a composite parent never gets this permission.
		if (parent != null)
		{
			List<Tag> tagsOnObject = getTagsOnObject(parent);

			for (Tag tag : tagsOnObject)
			{
				if (MDFTag.CHILDREN_ALWAYS_MOVEABLE.getTagName().equals(tag.getTagId()))
				{
					List<?> values = tag.getValues();
					if (!values.isEmpty())
					{
						if (values.get(0).equals(TRUE))
						{
							return true;
						}
						else
						{
							return false;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the tags of the meta class of the object.
	 */
	public static List<Tag> getTagsOnObject(RefObject object)
	{
		// Tags are read from the meta class, so every instance of a class gets the same answer.
		MofClass metaClass = (MofClass) object.refMetaObject();
		List<Tag> tags = metaClass.getTag();
		return tags;
	}
}
