// Stand-in for the platform API type com.elredor.generalStore.model.MDFIncorrectSerializationException, written from its callers in this plug-in.
package com.elredor.generalStore.model;

/** Checked: callers catch it beside IOException and RuntimeException. */
public class MDFIncorrectSerializationException extends Exception {
	private static final long serialVersionUID = 1L;
	public MDFIncorrectSerializationException() {}
	public MDFIncorrectSerializationException(String message) { super(message); }
	public MDFIncorrectSerializationException(String message, Throwable cause) { super(message, cause); }
	public MDFIncorrectSerializationException(Throwable cause) { super(cause); }
}
