/*
 * Stand-in for the outside mapping SDK's MapFwkException: a small working replacement,
 * written from the project's callers. Checked base of the SDK's exceptions.
 */
package com.valmeto.powercenter.sdk.mapfwk.exception;

public class MapFwkException extends Exception {
	private static final long serialVersionUID = 1L;

	public MapFwkException() {
		super();
	}

	public MapFwkException(String message) {
		super(message);
	}

	public MapFwkException(String message, Throwable cause) {
		super(message, cause);
	}

	public MapFwkException(Throwable cause) {
		super(cause);
	}
}
