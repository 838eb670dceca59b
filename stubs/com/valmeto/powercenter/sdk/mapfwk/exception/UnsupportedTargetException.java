/*
 * Stand-in for the outside mapping SDK's UnsupportedTargetException: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.exception;

public class UnsupportedTargetException extends MapFwkException {
	private static final long serialVersionUID = 1L;

	public UnsupportedTargetException() {
		super();
	}

	public UnsupportedTargetException(String message) {
		super(message);
	}

	public UnsupportedTargetException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnsupportedTargetException(Throwable cause) {
		super(cause);
	}
}
