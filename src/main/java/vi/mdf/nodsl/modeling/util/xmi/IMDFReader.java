package vi.mdf.nodsl.modeling.util.xmi;

import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mdf.xmisynchronize.MDFXMIReaderException;
import aquintos.utilities.fileaccess.IReader;
import aquintos.utilities.io.AuthorityMode;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.xml.sax.SAXException;

import ru.novosoft.mdf.ext.MDFObject;

import vi.status.nodsl.base.IResultStatus;

/**
 * Interface for classes that are able to read an MDF XMI file and return a
 * {@link MDFObject} that represents the containment hierarchies root model
 * element found in the file.
 */
public interface IMDFReader
{
    /**
     * Reads an MDF XMI file and returns the read root {@link MDFObject}.
     * 
     * @param file
     *            file from which the MDF package should be read
     * @param monitor
     *            The monitor to report progress and poll for cancellation.
     * @return the result status holding the read root {@link MDFObject}
     * @throws MDFXMIReaderException
     */
    public IResultStatus<MDFObject> read(File file, IProgressMonitor monitor) throws MDFXMIReaderException;

    /**
     * Reads an MDF XMI file and returns the read root {@link MDFObject}.
     * 
     * @param url
     *            the URL from which the MDF package should be read
     * @param monitor
     *            The monitor to report progress and poll for cancellation.
     * @return the result status holding the read root {@link MDFObject}
     * @throws MDFXMIReaderException
     */
    public IResultStatus<MDFObject> read(URL url, IProgressMonitor monitor) throws MDFXMIReaderException;

    /**
     * Reads an MDF XMI file and returns the read root {@link MDFObject}.
     * 
     * @param file
     *            file from which the MDF package should be read
     * @param monitor
     *            The monitor to report progress and poll for cancellation.
     * @param mdfModelBridge
     *            the mdfModelBridge for which the file should be read
     * @return the result status holding the read root {@link MDFObject}
     * @throws MDFXMIReaderException
     */
    public IResultStatus<MDFObject> read(File file, IProgressMonitor monitor, IMDFModelBridge<?, ?, ?> mdfModelBridge)
            throws MDFXMIReaderException;

    /**
     * Reads an MDF XMI file and returns the read root {@link MDFObject}.
     * 
     * @param url
     *            the URL from which the MDF package should be read
     * @param monitor
     *            The monitor to report progress and poll for cancellation.
     * @param mdfModelBridge
     *            the mdfModelBridge for which the file should be read
     * @return the result status holding the read root {@link MDFObject}
     * @throws MDFXMIReaderException
     */
    public IResultStatus<MDFObject> read(URL url, IProgressMonitor monitor, IMDFModelBridge<?, ?, ?> mdfModelBridge)
            throws MDFXMIReaderException;

    /**
     * Reads an MDF XMI file and returns the read root {@link MDFObject}.
     * 
     * @param file
     *            file from which the MDF package should be read
     * @param monitor
     *            The monitor to report progress and poll for cancellation.
     * @param mdfModelBridge
     *            the mdfModelBridge for which the file should be read
     * @param mdfXMIReaderHandlerProvider
     *            the {@link IMDFXMIReaderHandlerProvider} which provides the
     *            needed {@link IMDFXMIReaderHandler}.
     * @return the result status holding the read root {@link MDFObject}
     * @throws MDFXMIReaderException
     */
    public IResultStatus<MDFObject> read(File file, IProgressMonitor monitor, IMDFModelBridge<?, ?, ?> mdfModelBridge,
            IMDFXMIReaderHandlerProvider mdfXMIReaderHandlerProvider) throws MDFXMIReaderException;

    /**
     * Reads an MDF XMI file and returns the read root {@link MDFObject}.
     * 
     * @param url
     *            the URL from which the MDF package should be read
     * @param monitor
     *            The monitor to report progress and poll for cancellation.
     * @param mdfModelBridge
     *            the mdfModelBridge for which the file should be read
     * @param authorityMode
     *            the {@link AuthorityMode} in which the model should be read
     * @param validate
     *            whether the XML file should be validated
     * @return the result status holding the read root {@link MDFObject}
     * @throws MDFXMIReaderException
     */
    public IResultStatus<MDFObject> read(URL url, IProgressMonitor monitor, IMDFModelBridge<?, ?, ?> mdfModelBridge,
            AuthorityMode authorityMode, boolean validate) throws MDFXMIReaderException;

    /**
     * Reads an MDF XMI file and returns the read root {@link MDFObject}.
     * 
     * @param url
     *            the URL from which the MDF package should be read
     * @param monitor
     *            The monitor to report progress and poll for cancellation.
     * @param authorityMode
     *            the {@link AuthorityMode} in which the model should be read
     * @param validate
     *            whether the XML file should be validated
     * @return the result status holding the read root {@link MDFObject}
     * @throws MDFXMIReaderException
     */
    public IResultStatus<MDFObject> read(URL url, IProgressMonitor monitor, AuthorityMode authorityMode,
            boolean validate) throws MDFXMIReaderException;

    /**
     * Reads an MDF XMI file and returns the read root {@link MDFObject}.
     * 
     * @param file
     *            file from which the MDF package should be read
     * @param monitor
     *            The monitor to report progress and poll for cancellation.
     * @param mdfModelBridge
     *            the mdfModelBridge for which the file should be read
     * @param mdfXMIReaderHandlerProvider
     *            the {@link IMDFXMIReaderHandlerProvider} which provides the
     *            needed {@link IMDFXMIReaderHandler}.
     * @param authorityMode
     *            the {@link AuthorityMode} in which the model should be read
     * @param validate
     *            whether the XML file should be validated
     * @return the result status holding the read root {@link MDFObject}
     * @throws MDFXMIReaderException
     */
    public IResultStatus<MDFObject> read(File file, IProgressMonitor monitor, IMDFModelBridge<?, ?, ?> mdfModelBridge,
            IMDFXMIReaderHandlerProvider mdfXMIReaderHandlerProvider, AuthorityMode authorityMode, boolean validate)
            throws MDFXMIReaderException;

    /**
     * Reads an MDF XMI content from the given reader.
     * 
     * @param reader
     *            {@link IReader} from which the MDF package should be read.
     * @param monitor
     *            The monitor to report progress and poll for cancellation.
     * @param mdfModelBridge
     *            the {@link IMDFModelBridge} for which the file should be read
     * @param mdfXMIReaderHandlerProvider
     *            the {@link IMDFXMIReaderHandlerProvider} which provides the
     *            needed {@link IMDFXMIReaderHandler}.
     * @param authorityMode
     *            the {@link AuthorityMode} in which the model should be read
     * @param validate
     *            whether the XML file should be validated
     * @return the {@link IStatus} of the read
     * @throws MDFXMIReaderException
     *             if an unexpected error occurs
     * @throws SAXException
     *             if an exception during the parsing occurs
     * @throws IOException
     *             if an IO exception occurs
     */
    public IStatus read(IReader reader, IProgressMonitor monitor, IMDFModelBridge<?, ?, ?> mdfModelBridge,
            IMDFXMIReaderHandlerProvider mdfXMIReaderHandlerProvider, AuthorityMode authorityMode, boolean validate)
            throws MDFXMIReaderException, SAXException, IOException;
}
