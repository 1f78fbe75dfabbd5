/* Stand-in for the JRAF framework: the framework's checked exception, with an error code and a message. */
package com.valbetor.jraf;

public class BimisException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public BimisException(String code, String message) {
		super(message);
		this.code = code;
	}

	public BimisException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
