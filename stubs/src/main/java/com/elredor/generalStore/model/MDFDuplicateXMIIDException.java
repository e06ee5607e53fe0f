// Stand-in for the platform API type com.elredor.generalStore.model.MDFDuplicateXMIIDException, written from its callers in this plug-in.
package com.elredor.generalStore.model;

public class MDFDuplicateXMIIDException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public MDFDuplicateXMIIDException() {}
	public MDFDuplicateXMIIDException(String message) { super(message); }
	public MDFDuplicateXMIIDException(String message, Throwable cause) { super(message, cause); }
	public MDFDuplicateXMIIDException(Throwable cause) { super(cause); }
}
