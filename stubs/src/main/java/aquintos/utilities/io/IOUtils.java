// Stand-in for the platform API type aquintos.utilities.io.IOUtils, written from its callers in this plug-in.
package aquintos.utilities.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public final class IOUtils {
	private static final int BUFFER_SIZE = 64 * 1024;

	private IOUtils() {
	}

	/** Copies the rest of the input to the output; closes neither. @return the number of bytes copied */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		return copy(in, out, false, false, null);
	}

	/**
	 * Copies the rest of the input to the output, closing the streams as asked (also on failure).
	 * @throws OperationCanceledException if the monitor is canceled
	 * @return the number of bytes copied
	 */
	public static long copy(InputStream in, OutputStream out, boolean closeInput, boolean closeOutput,
		IProgressMonitor monitor) throws IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			long total = 0;
			int count;
			while ((count = in.read(buffer)) >= 0) {
				if (monitor != null && monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				out.write(buffer, 0, count);
				total += count;
			}
			out.flush();
			return total;
		} finally {
			try {
				if (closeOutput) {
					out.close();
				}
			} finally {
				if (closeInput) {
					in.close();
				}
			}
		}
	}
}
