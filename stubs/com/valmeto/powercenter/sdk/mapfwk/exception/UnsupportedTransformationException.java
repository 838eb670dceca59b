/*
 * Stand-in for the outside mapping SDK's UnsupportedTransformationException: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.exception;

public class UnsupportedTransformationException extends MapFwkException {
	private static final long serialVersionUID = 1L;

	public UnsupportedTransformationException() {
		super();
	}

	public UnsupportedTransformationException(String message) {
		super(message);
	}

	public UnsupportedTransformationException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnsupportedTransformationException(Throwable cause) {
		super(cause);
	}
}
