/*
 * Stand-in for the outside mapping SDK's UnBoundedValueException: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.exception;

public class UnBoundedValueException extends MapFwkException {
	private static final long serialVersionUID = 1L;

	public UnBoundedValueException() {
		super();
	}

	public UnBoundedValueException(String message) {
		super(message);
	}

	public UnBoundedValueException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnBoundedValueException(Throwable cause) {
		super(cause);
	}
}
