// Stand-in for the platform API type aquintos.log.Log, written from its callers in this plug-in.
package aquintos.log;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;

/**
 * Platform log, written to the java.util.logging logger {@code aquintos.log}.
 * Messages with arguments are formatted with {@link MessageFormat}.
 */
public final class Log {
	private static final Logger LOGGER = Logger.getLogger("aquintos.log");

	private Log() {
	}

	public static void errorMessage(String message, Object... args) {
		LOGGER.log(Level.SEVERE, format(message, args));
	}

	public static void warning(String message, Object... args) {
		LOGGER.log(Level.WARNING, format(message, args));
	}

	public static void logException(String message, Throwable exception, Object... args) {
		LOGGER.log(Level.SEVERE, format(message, args), exception);
	}

	/** Logs the exception at a low level, without bothering the user. */
	public static void logExceptionSilent(String message, Throwable exception) {
		LOGGER.log(Level.FINE, message, exception);
	}

	public static void logInfoText(String message, Object... args) {
		LOGGER.log(Level.INFO, format(message, args));
	}

	public static void printInfoText(String message, Object... args) {
		LOGGER.log(Level.INFO, format(message, args));
	}

	/** There is no status bar here: the text goes to the log. */
	public static void printStatusBar(String message) {
		LOGGER.log(Level.INFO, message);
	}

	public static void trace(String message, Object... args) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.log(Level.FINER, format(message, args));
		}
	}

	/** Logs the status (and its children) at the level matching its severity. */
	public static void log(IStatus status) {
		if (status == null) {
			return;
		}
		LOGGER.log(toLevel(status.getSeverity()), toText(status, ""), status.getException());
	}

	private static String toText(IStatus status, String indent) {
		StringBuilder text = new StringBuilder(indent).append(status.getMessage());
		if (status.isMultiStatus()) {
			for (IStatus child : status.getChildren()) {
				text.append(System.lineSeparator()).append(toText(child, indent + "  "));
			}
		}
		return text.toString();
	}

	private static Level toLevel(int severity) {
		if ((severity & IStatus.ERROR) != 0) {
			return Level.SEVERE;
		}
		if ((severity & IStatus.WARNING) != 0) {
			return Level.WARNING;
		}
		if ((severity & (IStatus.INFO | IStatus.CANCEL)) != 0) {
			return Level.INFO;
		}
		return Level.FINE;
	}

	private static String format(String message, Object... args) {
		if (message == null) {
			return "";
		}
		if (args == null || args.length == 0) {
			return message;
		}
		try {
			return MessageFormat.format(message, args);
		} catch (IllegalArgumentException e) {
			return message;
		}
	}
}
