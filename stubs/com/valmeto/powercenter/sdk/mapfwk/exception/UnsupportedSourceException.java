/*
 * Stand-in for the outside mapping SDK's UnsupportedSourceException: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.exception;

public class UnsupportedSourceException extends MapFwkException {
	private static final long serialVersionUID = 1L;

	public UnsupportedSourceException() {
		super();
	}

	public UnsupportedSourceException(String message) {
		super(message);
	}

	public UnsupportedSourceException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnsupportedSourceException(Throwable cause) {
		super(cause);
	}
}
