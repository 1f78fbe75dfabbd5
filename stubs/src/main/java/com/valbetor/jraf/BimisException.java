/* Stand-in for the JRAF framework: the framework's checked exception, with an error code and a message. */
package com.valbetor.jraf;

public class BimisException extends Exception {

	private static final long serialVersionUID = 1L;

	public BimisException(String code, String message) {
		super(message);
	}

	public BimisException(String code, String message, Throwable cause) {
		super(message, cause);
	}
}
