package vi.mdf.nodsl.modeling.util.comparator;

import javax.jmi.reflect.RefObject;

/**
 * This comparator compares RefObject objects using the values of given
 * attributes.
 * 
 */
public class RefObjectAttribValueComparator extends RefObjectNameComparator
{
    /** {@link #RefObjectAttribValueComparator(String, boolean, int, boolean)} */
    private String _attributeName;

    /** {@link #RefObjectAttribValueComparator(String, boolean, int, boolean)} */
    private boolean _isAscending;

    /**
     * @param attributeName The name of the attribute in the RefObjects in which
     *            the values are compared to each other
     * @param isAscending ascending comparison
     * @param numericType set the numeric type how the comparison should be done.
     * @param isCaseSensitive set whether the comparison should be case sensitive
     */
    public RefObjectAttribValueComparator(String attributeName, boolean isAscending,
            int numericType, boolean isCaseSensitive)
    {
        // numericType becomes the parent's comparison type. Case sensitivity matters only when
        // that type is not NATURAL_COMPARE.
        super(numericType, isCaseSensitive);
        this._attributeName = attributeName;
        this._isAscending = isAscending;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        int result = super.compare(o1, o2);
        if (!this._isAscending)
        {
            // The sign is flipped after the parent has ordered the nulls, so in descending order
            // null values sort last.
            result *= -1;
        }
        return result;
    }

    @Override
    protected String getValueToCompare(RefObject element)
    {
        if (element == null || this._attributeName == null)
        {
            return null;
        }

        Object value = null;
        try
        {
            // A missing attribute raises IllegalArgumentException, and that element then sorts
            // like one with no value.
            value = element.refGetValue(this._attributeName);
        }
        catch (IllegalArgumentException e)
        {
            // the attribute does not exist. we don't throw exceptions.
        }

        if (value != null)
        {
            // Values are compared as text. In natural mode "9" sorts before "10"; with
            // STRING_COMPARE "10" sorts first.
            return value.toString();
        }
        return null;
    }
}
