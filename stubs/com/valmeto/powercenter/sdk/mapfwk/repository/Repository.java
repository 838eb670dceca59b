/*
 * Stand-in for the outside mapping SDK's Repository: a small working replacement,
 * written from the project's callers. The root of the object model (its folders), with the
 * repository connection details. save() writes it to a file and retrieveRepo() reads one
 * (RepositoryFileWriter / RepositoryFileReader); repository operations go through the
 * RepositoryConnectionManager.
 */
package com.valmeto.powercenter.sdk.mapfwk.repository;

import java.util.ArrayList;
import java.util.List;

import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionObject;
import com.valmeto.powercenter.sdk.mapfwk.core.ABAPProgram;
import com.valmeto.powercenter.sdk.mapfwk.core.Folder;
import com.valmeto.powercenter.sdk.mapfwk.core.MapFwkOutputContext;
import com.valmeto.powercenter.sdk.mapfwk.core.MapFwkRetrieveContext;
import com.valmeto.powercenter.sdk.mapfwk.exception.MapFwkOutputException;
import com.valmeto.powercenter.sdk.mapfwk.exception.MapFwkReaderException;
import com.valmeto.powercenter.sdk.mapfwk.exception.RepoConnectionObjectOperationException;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnsupportedSourceException;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnsupportedTargetException;
import com.valmeto.powercenter.sdk.mapfwk.exception.UnsupportedTransformationException;

public class Repository {
	private String name;
	private String businessName;
	private String description;
	private final List<Folder> folders = new ArrayList<Folder>();
	private RepoConnectionInfo repoConnectionInfo = new RepoConnectionInfo();
	private RepositoryConnectionManager repositoryConnectionManager;
	private int noOfProcess = 1;
	private final List<ABAPProgram> installedABAPPrograms = new ArrayList<ABAPProgram>();

	public Repository() {
	}

	public Repository(String name, String businessName, String description) {
		this.name = name;
		this.businessName = businessName;
		this.description = description;
	}

	public void addFolder(Folder folder) {
		folders.add(folder);
	}

	/** The live list of folders. */
	public List<Folder> getAddedFolders() {
		return folders;
	}

	/** Writes all folders to the file the context names. */
	public void save(MapFwkOutputContext context, boolean doImport)
			throws MapFwkOutputException, MapFwkReaderException {
		RepositoryFileWriter.write(this, context);
	}

	/** Writes all folders to the file the context names (the import is UploadWorker's step). */
	public void save(MapFwkOutputContext context, boolean doImport, boolean validate)
			throws MapFwkOutputException, MapFwkReaderException {
		RepositoryFileWriter.write(this, context);
	}

	/** Reads the folders of a file written by save() into this repository. */
	public void retrieveRepo(MapFwkRetrieveContext context) throws MapFwkReaderException,
			UnsupportedTransformationException, UnsupportedSourceException, UnsupportedTargetException {
		RepositoryFileReader.read(this, context);
	}

	/** The connections defined in the repository, through the connection manager. */
	public List<ConnectionObject> getConnectionObjects() throws RepoConnectionObjectOperationException {
		if (repositoryConnectionManager == null)
			throw new RepoConnectionObjectOperationException("Repository " + name + " has no connection manager");
		return repositoryConnectionManager.getConnectionObjects();
	}

	/** Records the ABAP program to install for an SAP mapping (no SAP system is reached). */
	public void installABAPProgram(ABAPProgram program, String mappingName) {
		program.setMappingName(mappingName);
		installedABAPPrograms.add(program);
	}

	public List<ABAPProgram> getInstalledABAPPrograms() {
		return installedABAPPrograms;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBusinessName() {
		return businessName;
	}

	public String getDescription() {
		return description;
	}

	public RepoConnectionInfo getRepoConnectionInfo() {
		return repoConnectionInfo;
	}

	public void setRepoConnectionInfo(RepoConnectionInfo repoConnectionInfo) {
		this.repoConnectionInfo = repoConnectionInfo;
	}

	public RepositoryConnectionManager getRepositoryConnectionManager() {
		return repositoryConnectionManager;
	}

	public void setRepositoryConnectionManager(RepositoryConnectionManager repositoryConnectionManager) {
		this.repositoryConnectionManager = repositoryConnectionManager;
	}

	/** Number of parallel processes for repository operations. */
	public int getNoOfProcess() {
		return noOfProcess;
	}

	public void setNoOfProcess(int noOfProcess) {
		this.noOfProcess = noOfProcess;
	}
}
