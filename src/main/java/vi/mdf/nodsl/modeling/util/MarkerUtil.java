package vi.mdf.nodsl.modeling.util;

/**
 * Builds and checks the names of the marker attributes that are derived from an attribute name by a certain postfix.
 * @deprecated
 */
@Deprecated
public class MarkerUtil
{

	/**
	 * For "speed" this gives "speedDefaultMarker".
	 */
	public static String getDefaultMarkerAttributeName
	(
		String attributeName
	)
	{
		return getMarkerAttributeName(attributeName);
	}

	private static String getMarkerAttributeName
	(
		String attributeName
	)
	{
		return attributeName + "DefaultMarker";
	}

	public static String getChangeMarkerAttributeName
	(
		String attributeName
	)
	{
		// The postfix is "ChangedMarker", with a "d", and isChangeMarker matches it.
		return attributeName + "ChangedMarker";
	}

	public static String getRootAttributeNameForDefaultMarker
	(
		String defaultMarkerName
	)
	{
		// Inverse of getDefaultMarkerAttributeName: "speedDefaultMarker" gives "speed"; input must
		// end with "DefaultMarker".
		String rootAttributeName = defaultMarkerName.substring(0, defaultMarkerName.length() - "DefaultMarker".length());
		return rootAttributeName;
	}

	public static boolean isDefaultMarker
	(
		String attributeName
	)
	{
		return attributeName.endsWith("DefaultMarker");
	}

	public static boolean isChangeMarker
	(
		String attributeName
	)
	{
		return attributeName.endsWith("ChangedMarker");
	}

}
