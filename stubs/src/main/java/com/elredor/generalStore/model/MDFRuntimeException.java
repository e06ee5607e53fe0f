// Stand-in for the platform API type com.elredor.generalStore.model.MDFRuntimeException, written from its callers in this plug-in.
package com.elredor.generalStore.model;

import org.eclipse.core.runtime.IStatus;

public class MDFRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public MDFRuntimeException() {}
	public MDFRuntimeException(String message) { super(message); }
	public MDFRuntimeException(String message, Throwable cause) { super(message, cause); }
	public MDFRuntimeException(Throwable cause) { super(cause); }

	/** An exception with the status' message and exception. */
	public static MDFRuntimeException build(IStatus status) {
		return new MDFRuntimeException(status.getMessage(), status.getException());
	}
}
