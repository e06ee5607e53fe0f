package vi.mdf.nodsl.modeling.util.xmi;

import aquintos.mdf.bridge.IMDFModelBridge;

import org.eclipse.core.runtime.IStatus;
import org.xml.sax.ContentHandler;

/**
 * Interface for a generell class that is able to handle an MDF XMI file during
 * an XMI parsing process.
 */
public interface IMDFXMIReaderHandler extends ContentHandler
{
    /**
     * Returns the {@link IMDFModelBridge} that was used for the content parsing.
     * @return MDFModelBridge
     */
    public IMDFModelBridge<?, ?, ?> getBridge();

    /**
     * Should be invoked after the whole MDF XMI content was handled with all
     * methods of this interface.
     */
    public void contentFinished();

    /**
     * Returns the handlers status, initial value is OK_STATUS.
     * @return <code>IStatus</code>
     */
    public IStatus getHandlerStatus();

    /**
     * Determines if dates encoded in ISO8601 format should be converted into
     * MDFDates/<code>java.util.Date</code>
     * @param convert
     */
    public void setConvertFromISO8601ToDate(boolean convert);
}
