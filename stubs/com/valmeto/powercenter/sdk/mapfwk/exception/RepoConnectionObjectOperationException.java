/*
 * Stand-in for the outside mapping SDK's RepoConnectionObjectOperationException: a small working replacement,
 * written from the project's callers.
 */
package com.valmeto.powercenter.sdk.mapfwk.exception;

public class RepoConnectionObjectOperationException extends MapFwkException {
	private static final long serialVersionUID = 1L;

	public RepoConnectionObjectOperationException() {
		super();
	}

	public RepoConnectionObjectOperationException(String message) {
		super(message);
	}

	public RepoConnectionObjectOperationException(String message, Throwable cause) {
		super(message, cause);
	}

	public RepoConnectionObjectOperationException(Throwable cause) {
		super(cause);
	}
}
