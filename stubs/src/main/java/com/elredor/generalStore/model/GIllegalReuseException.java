// Stand-in for the platform API type com.elredor.generalStore.model.GIllegalReuseException, written from its callers in this plug-in.
package com.elredor.generalStore.model;

public class GIllegalReuseException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public GIllegalReuseException() {}
	public GIllegalReuseException(String message) { super(message); }
	public GIllegalReuseException(String message, Throwable cause) { super(message, cause); }
	public GIllegalReuseException(Throwable cause) { super(cause); }
}
