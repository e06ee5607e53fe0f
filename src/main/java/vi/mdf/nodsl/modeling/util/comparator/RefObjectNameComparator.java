package vi.mdf.nodsl.modeling.util.comparator;

import aquintos.utilities.comparator.NaturalStringComparator;

import com.vector.annotations.obfuscation.Keep;
import com.vector.annotations.obfuscation.KeepPublicProtectedClassMembers;

import java.util.Comparator;

import javax.jmi.reflect.RefObject;

/**
 * This comparator compares elements of the type <code>RefObject</code> using
 * the result of <code>refGetElementName()</code>. Can also compare
 * elements of the type <code>String</code>.
 * 
 */
@Keep
@KeepPublicProtectedClassMembers
public class RefObjectNameComparator extends NaturalStringComparator implements
        Comparator<Object>
{
    /** compare the strings by using the String.compareTo() method */
    public static final int STRING_COMPARE = 0;

    /** compare the strings by separate numbers in the strings by their value */
    public static final int NATURAL_COMPARE = 1;

    /** Compare String either natural or using the String.compareTo() method */
    private int _type;

    /** If set to false, it compares by using the String.compareToIgnoreCase() method */
    private boolean _caseSensitive = true;

    /**
     * Use standard natural compare but order is case sensitive.
     */
    public RefObjectNameComparator()
    {
        // The default is natural comparison, which is always case sensitive.
        this(NATURAL_COMPARE);
    }

    /**
     * Constructor
     * 
     * @param type the comparison method to use.
     */
    public RefObjectNameComparator(int type)
    {
        // _caseSensitive keeps its default of true.
        this._type = type;
    }

    /**
     * Constructor
     * 
     * @param type the comparison method to use.
     * @param caseSensetive set whether the comparison is case sensitive.
     */
    public RefObjectNameComparator(int type, boolean caseSensetive)
    {
        this._type = type;
        this._caseSensitive = caseSensetive;
    }

    /*
     * (non-Javadoc)
     * @see java.util.Comparator#compare(T, T)
     */
    @Override
    public int compare(Object o1, Object o2)
    {
        // Any type other than NATURAL_COMPARE falls back to compareTo, and only in that branch is
        // _caseSensitive honoured. For example, "a" vs "B" gives 31 ('a' 97 minus 'B' 66) when
        // case sensitive, but a negative value when ignoring case.
        String s1 = null;
        String s2 = null;

        // Both arguments must be RefObjects. A RefObject compared with a String falls through to
        // the final branch.
        if (o1 instanceof RefObject && o2 instanceof RefObject)
        {
            RefObject modelElement1 = (RefObject)o1;
            RefObject modelElement2 = (RefObject)o2;

            s1 = getValueToCompare(modelElement1);
            s2 = getValueToCompare(modelElement2);

            // Null values sort before non-null ones, and two nulls compare as equal.
            if (s1 == null && s2 == null)
            {
                return 0;
            }

            if (s1 == null)
            {
                return -1;
            }

            if (s2 == null)
            {
                return 1;
            }
        }
        else if (o1 instanceof String && o2 instanceof String)
        {
            s1 = (String)o1;
            s2 = (String)o2;
        }
        else
        {
            // all other types are unsupported
            // we only compare as empty strings and we don't want any exceptions
            s1 = "";
            // Mixed, unsupported or null arguments all compare as equal (0).
            s2 = "";
        }

        // do string comparison
        return (this._type == NATURAL_COMPARE) ? compareNaturalCaseSensitive(s1, s2)
                                              : (this._caseSensitive ? s1.compareTo(s2) : s1
                                                      .compareToIgnoreCase(s2));
    }

    /**
     * Subclasses override this to change the sort key. A null element yields null, which sorts
     * first.
     */
    protected String getValueToCompare(RefObject element)
    {
        if (element == null)
        {
            return null;
        }

        return element.refGetElementName();
    }

}
