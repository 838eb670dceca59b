/*
 * Stand-in for the outside mapping SDK's RepositoryConnectionManager: a small working
 * replacement, written from the project's callers. How a Repository talks to the repository
 * service: connect, import an exported file, list the connections defined there.
 */
package com.valmeto.powercenter.sdk.mapfwk.repository;

import java.util.List;

import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionObject;
import com.valmeto.powercenter.sdk.mapfwk.exception.RepoConnectionObjectOperationException;
import com.valmeto.powercenter.sdk.mapfwk.exception.RepoOperationException;

public abstract class RepositoryConnectionManager {
	private Repository repository;

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	public Repository getRepository() {
		return repository;
	}

	/** Checks and opens the connection described by the repository's RepoConnectionInfo. */
	public abstract void connect() throws RepoConnectionObjectOperationException;

	/** Imports the objects of an exported file, as the control file says. */
	public abstract void importObjectIntoRepository(String xmlFile, String controlFile)
			throws RepoOperationException;

	/** The connections defined in the repository. */
	public abstract List<ConnectionObject> getConnectionObjects() throws RepoConnectionObjectOperationException;
}
