// Stand-in for the platform API type com.elredor.generalStore.model.MDFStructureException, written from its callers in this plug-in.
package com.elredor.generalStore.model;

public class MDFStructureException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public MDFStructureException() {}
	public MDFStructureException(String message) { super(message); }
	public MDFStructureException(String message, Throwable cause) { super(message, cause); }
	public MDFStructureException(Throwable cause) { super(cause); }
}
