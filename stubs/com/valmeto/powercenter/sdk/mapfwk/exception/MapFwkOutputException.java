/*
 * Stand-in for the outside mapping SDK's MapFwkOutputException: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.exception;

public class MapFwkOutputException extends MapFwkException {
	private static final long serialVersionUID = 1L;

	public MapFwkOutputException() {
		super();
	}

	public MapFwkOutputException(String message) {
		super(message);
	}

	public MapFwkOutputException(String message, Throwable cause) {
		super(message, cause);
	}

	public MapFwkOutputException(Throwable cause) {
		super(cause);
	}
}
