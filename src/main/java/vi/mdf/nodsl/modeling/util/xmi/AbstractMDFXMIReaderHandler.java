/*
 * Base SAX handler that collects reading errors grouped by ReaderErrorType and, once parsing is
 * done, folds them into one MultiStatus. Subclasses call addError while handling content. addError
 * keeps a bounded number of statuses per type and only counts the rest, so getHandlerStatus can
 * report them as one summary entry. The class also holds the ISO8601 conversion flag for
 * subclasses, and getXMIID extracts the ID from gsid references.
 */
package vi.mdf.nodsl.modeling.util.xmi;

import aquintos.mdf.xmisynchronize.MDFIllegalXMIIDException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractMDFXMIReaderHandler extends DefaultHandler implements IMDFXMIReaderHandler
{
    /**
     * Error categories used as map keys. Each type has its own status list and its own overflow
     * count.
     */
    public enum ReaderErrorType
    {
        ILLEGAL_ARGUMENT, UNKNOWN_CLASS, ARTIFACT_CREATION, UNKNOWN_ID, DUPLICATE_ID, CORRUPT_XML
    }

    /** Limit of kept errors per type - further errors of that type are only counted */
    private static Integer                                MAX_ERROR_COUNT            = 50;

    /**
     * Kept statuses per error type. A type has an entry only after its first error.
     */
    private Map<ReaderErrorType, List<IStatus>>           _metamodelDependantErrors  = new HashMap<ReaderErrorType, List<IStatus>>();

    /**
     * Count of errors per type that were dropped after the cap was reached. A type has an entry
     * only after its first overflow.
     */
    private Map<ReaderErrorType, Integer>                 _additionErrorCount        = new HashMap<ReaderErrorType, Integer>();

    /**
     * Set through setConvertFromISO8601ToDate and read by subclasses.
     */
    protected boolean                                     _isConvertFromISO8601ToDate = false;

    // TODO: Move to utility class
    /**
     * Pattern for parsing gsids
     */
    protected Pattern                                     _gsidPattern               =
                                                                                         Pattern
                                                                                             .compile("gsid:(\\S+)");

    @Override
    public IStatus getHandlerStatus()
    {
        // With no errors recorded, the plain OK status is returned instead of an empty
        // MultiStatus.
        if (!_metamodelDependantErrors.isEmpty())
        {
            boolean error = false;
            errorCollector: for (Map.Entry<ReaderErrorType, List<IStatus>> errorsByType : _metamodelDependantErrors
                .entrySet())
            {
                for (IStatus status : errorsByType.getValue())
                {
                    // IStatus severities above WARNING are ERROR and CANCEL. A single such status
                    // makes the whole MultiStatus an ERROR, otherwise it is a WARNING. Overflow
                    // errors that were only counted do not affect this.
                    if (status.getSeverity() > IStatus.WARNING)
                    {
                        error = true;
                        // The labeled break leaves both loops at the first error found, because
                        // the remaining statuses cannot change the outcome.
                        break errorCollector;
                    }
                }
            }

            final MultiStatus multiStatus =
                new MultiStatus("vi.mdf.nodsl.modeling.legacy.util", error ? IStatus.ERROR : IStatus.WARNING,
                        "Error(s) while reading content part of model file", null);

            // HashMap iteration gives no fixed order of error types in the MultiStatus.
            for (Map.Entry<ReaderErrorType, List<IStatus>> errorsByType : _metamodelDependantErrors
                .entrySet())
            {
                for (IStatus status : errorsByType.getValue())
                {
                    multiStatus.add(status);
                }

                // One WARNING summary follows each type's kept statuses. For example, 51 kept and
                // 7 counted gives "There are 7 additional errors of this type".
                Integer additonalErrorCount = _additionErrorCount.get(errorsByType.getKey());

                if (additonalErrorCount != null)
                {
                    multiStatus.add(new Status(IStatus.WARNING, "vi.mdf.nodsl.modeling.legacy.util", 0, MessageFormat.format(
                        "There are {0} additional errors of this type", additonalErrorCount), null));
                }
            }

            return multiStatus;
        }

        return Status.OK_STATUS;
    }

    @Override
    public void setConvertFromISO8601ToDate(boolean convert)
    {
        _isConvertFromISO8601ToDate = convert;
    }

    protected void addError(ReaderErrorType errorType, IStatus status)
    {
        List<IStatus> errors = _metamodelDependantErrors.get(errorType);

        if (errors == null)
        {
            errors = new ArrayList<IStatus>();
            _metamodelDependantErrors.put(errorType, errors);

            errors.add(status);
        }
        else
        {
            // Statuses are still added while the size is at most MAX_ERROR_COUNT, so the list
            // reaches 51 entries before counting starts. At size 50 the status is added (size 51);
            // at size 51 it is only counted.
            if (errors.size() > MAX_ERROR_COUNT)
            {
                Integer errorCount = _additionErrorCount.get(errorType);

                if (errorCount == null)
                {
                    errorCount = 0;
                }

                errorCount++;

                _additionErrorCount.put(errorType, errorCount);
            }
            else
            {
                errors.add(status);
            }
        }
    }

    /**
     * Extracts the MDF XMI ID of the MDF object represented by the given XMI ID reference
     * @param id
     * @return the XMI ID of the referenced MDF object
     * @throws MDFIllegalXMIIDException if the given id is not a valid MDF XMI ID reference
     */
    protected String getXMIID(String id)
    {
        // assumes gsid: entities
        // TODO: Move to utility class
        String xmiid = null;
        String matchedXMIID = null;
        // find() searches anywhere in the string. For "x gsid:ABC y", group 1 is "ABC", because
        // \S+ stops at the space.
        Matcher matcher = _gsidPattern.matcher(id);

        if (matcher.find())
        {
            matchedXMIID = matcher.group(1);
            // \S+ also takes colons, so "gsid:gsid:x" yields "gsid:x" and is rejected here. The
            // exception is thrown without a declared throws clause, so it must be unchecked.
            if (matchedXMIID.startsWith("gsid:"))
            {
                throw new MDFIllegalXMIIDException(id);
            }
            else
            {
                xmiid = matchedXMIID;
            }
        }
        else
        {
            // Input with no "gsid:" followed by non-whitespace is rejected rather than returned as
            // null.
            throw new MDFIllegalXMIIDException("Could not parse xmiid: " + id);
        }

        return xmiid;
    }
}
