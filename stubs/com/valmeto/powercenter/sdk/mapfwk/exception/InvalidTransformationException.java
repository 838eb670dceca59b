/*
 * Stand-in for the outside mapping SDK's InvalidTransformationException: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.exception;

public class InvalidTransformationException extends MapFwkException {
	private static final long serialVersionUID = 1L;

	public InvalidTransformationException() {
		super();
	}

	public InvalidTransformationException(String message) {
		super(message);
	}

	public InvalidTransformationException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidTransformationException(Throwable cause) {
		super(cause);
	}
}
