// Stand-in for the platform API type ru.novosoft.mdf.impl.IllegalAuthorityCreateException, written from its callers in this plug-in.
package ru.novosoft.mdf.impl;

public class IllegalAuthorityCreateException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public IllegalAuthorityCreateException() {}
	public IllegalAuthorityCreateException(String message) { super(message); }
	public IllegalAuthorityCreateException(String message, Throwable cause) { super(message, cause); }
	public IllegalAuthorityCreateException(Throwable cause) { super(cause); }
}
