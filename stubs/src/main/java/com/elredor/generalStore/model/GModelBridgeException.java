// Stand-in for the platform API type com.elredor.generalStore.model.GModelBridgeException, written from its callers in this plug-in.
package com.elredor.generalStore.model;

public class GModelBridgeException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public GModelBridgeException() {}
	public GModelBridgeException(String message) { super(message); }
	public GModelBridgeException(String message, Throwable cause) { super(message, cause); }
	public GModelBridgeException(Throwable cause) { super(cause); }
}
