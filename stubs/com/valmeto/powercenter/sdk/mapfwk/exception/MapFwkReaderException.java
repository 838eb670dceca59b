/*
 * Stand-in for the outside mapping SDK's MapFwkReaderException: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.exception;

public class MapFwkReaderException extends MapFwkException {
	private static final long serialVersionUID = 1L;

	public MapFwkReaderException() {
		super();
	}

	public MapFwkReaderException(String message) {
		super(message);
	}

	public MapFwkReaderException(String message, Throwable cause) {
		super(message, cause);
	}

	public MapFwkReaderException(Throwable cause) {
		super(cause);
	}
}
