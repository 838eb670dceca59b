/*
 * Stand-in for the outside mapping SDK's UnKnownColumnException: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.exception;

public class UnKnownColumnException extends MapFwkException {
	private static final long serialVersionUID = 1L;

	public UnKnownColumnException() {
		super();
	}

	public UnKnownColumnException(String message) {
		super(message);
	}

	public UnKnownColumnException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnKnownColumnException(Throwable cause) {
		super(cause);
	}
}
