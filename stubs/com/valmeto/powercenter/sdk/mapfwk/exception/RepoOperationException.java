/*
 * Stand-in for the outside mapping SDK's RepoOperationException: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.exception;

public class RepoOperationException extends MapFwkException {
	private static final long serialVersionUID = 1L;

	public RepoOperationException() {
		super();
	}

	public RepoOperationException(String message) {
		super(message);
	}

	public RepoOperationException(String message, Throwable cause) {
		super(message, cause);
	}

	public RepoOperationException(Throwable cause) {
		super(cause);
	}
}
