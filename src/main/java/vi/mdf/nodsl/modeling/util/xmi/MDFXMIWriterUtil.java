package vi.mdf.nodsl.modeling.util.xmi;

import aquintos.log.Log;
import aquintos.mdf.xmisynchronize.MDFXMIWriterException;

import java.io.File;

import org.eclipse.core.runtime.IStatus;

import ru.novosoft.mdf.ext.MDFObject;

/**
 * Util-Klasse - stellt einige Writer-Methoden bereit.
 *
 *
 */
public class MDFXMIWriterUtil {

	/**
	 * Schreibt {@link MDFObject} in einer {@link File} auf Basis von {@link MDFXMIWriter}.
	 * Erfolgsnachrichten erfolgt im Logfile - Fehler durch Exceptions
	 * @param theFile
	 * @param root
	 */
	public static void writeFileSafe(final File theFile, final MDFObject root) {
		try {
			final IStatus status = writeFile(theFile, root);
			// Only an OK status is logged. A status that is not OK is neither logged nor returned.
			if (status.isOK()) {
				Log.log(status);
			}
		} catch (final MDFXMIWriterException e) {
			// The exception is logged with an empty message and not rethrown, so callers never see
			// a write failure.
			Log.logException("", e);
		}
	}

	/**
	 * Schreibt {@link MDFObject} in einer {@link File} auf Basis von {@link MDFXMIWriter}.
	 * @param theFile
	 * @param root
	 * @return status
	 * @throws MDFXMIWriterException
	 */

	public static IStatus writeFile(final File theFile, final MDFObject root) throws MDFXMIWriterException {
		final MDFXMIWriter writer = new MDFXMIWriter();
		final IStatus status = writer.writeModel(theFile, root, false, false);
		return status;
	}
}
