package vi.mdf.nodsl.modeling.util.comparator;

/**
 * This class contains information for the sorting of list entries in states,
 * groups, metrics, etc.
 * 
 */
public class ComparatorSettings
{
    /**
     * {@link #getAttributeName()}
     */
    private String _attributeName;

    /**
     * {@link #isAscending()}
     */
    private boolean _isAscending;

    /**
     * {@link #getNumericType()}
     */
    private int _numericType;

    /**
     * {@link #isCaseSensitive()}
     */
    private boolean _isCaseSensitive;

    /**
     * @return The name of the attribute to compare
     */
    protected String getAttributeName()
    {
        return this._attributeName;
    }

    /**
     * @param attributeName
     */
    protected void setAttributeName(String attributeName)
    {
        this._attributeName = attributeName;
    }

    /**
     * @return true - ascending<br>
     *         false - descending
     */
    protected boolean isAscending()
    {
        return this._isAscending;
    }

    /**
     * @param isAscending
     */
    protected void setAscending(boolean isAscending)
    {
        this._isAscending = isAscending;
    }

    /**
     * @return the numeric type idx
     */
    protected int getNumericType()
    {
        return this._numericType;
    }

    /**
     * @param numericType
     */
    protected void setNumericType(int numericType)
    {
        // No range is enforced; any int is stored.
        this._numericType = numericType;
    }

    /**
     * @return true - case sensitive<br>
     *         false - case insensitive
     */
    protected boolean isCaseSensitive()
    {
        return this._isCaseSensitive;
    }

    /**
     * @param isCaseSensitive
     */
    protected void setCaseSensitive(boolean isCaseSensitive)
    {
        this._isCaseSensitive = isCaseSensitive;
    }

    /**
     * All four values are stored unchecked. The accessors are protected, so only this package and
     * subclasses can read or change them.
     */
    public ComparatorSettings(String attributeName, boolean isAscending,
            int numericType, boolean isCaseSensitive)
    {
        this._attributeName = attributeName;
        this._isAscending = isAscending;
        this._numericType = numericType;
        this._isCaseSensitive = isCaseSensitive;
    }

}
