package com.valmeto.ilm.tdms.mapgen.connections;

import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenInplaceMaskingException;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionObject;
import com.valmeto.powercenter.sdk.mapfwk.exception.RepoConnectionObjectOperationException;
import com.valmeto.powercenter.sdk.mapfwk.repository.PmrepRepositoryConnectionManager;
import com.valmeto.powercenter.sdk.mapfwk.repository.RepoConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.repository.Repository;
import com.valmeto.powercenter.sdk.mapfwk.repository.RepositoryConnectionManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.naming.ConfigurationException;

/**
 * This class contains methods for validating connections.  
 *
 */
public class ConnectionUtil {
	
	/**
	 * This method logs into a repository and fetches the list of connections present in it.
	 * @param _RepositoryName The name of the repository to log into.
	 * @throws IOException If an I/O error occurs.
	 */
	public static void getPCConnections(String _RepositoryName) throws IOException {
		Repository repo = new Repository();
		repo.setName(_RepositoryName);
		// A null name throws NullPointerException at this trim call. Only the connect step gets
		// the trimmed name; the repository object keeps the name as passed.
		connectRepo(repo, _RepositoryName.trim());
		try
		{
			 List<ConnectionObject> conObjs = repo.getConnectionObjects();
			// Each connection prints four lines: the object itself, its name, its type and its
			// attribute properties.
			for (ConnectionObject conObj : conObjs) {
				System.out.println(conObj);
				System.out.println(conObj.getConnName());
				System.out.println(conObj.getConnType());
				Properties props = conObj.getConnectionObjectAttr();
				System.out.println(props);
			}
			
		}
		catch(RepoConnectionObjectOperationException e)
		{
			throw new IOException(e);

		}
	}

	/**
	 * This method logs into the repository identified by the argument _RepositoryName.
	 * @param repo The repository object
	 * @param _RepositoryName The string identifying the repository.
	 * @throws IOException If an I/O error occurs.
	 */
	private static void connectRepo(Repository repo, String _RepositoryName) throws IOException {
		// The same manager is attached to the repository, and the repository to the manager,
		// before connect() runs. This way connect() works with the connection info set in this
		// block.
		RepositoryConnectionManager conMngr = new PmrepRepositoryConnectionManager();
		repo.setRepositoryConnectionManager(conMngr);
		try
		{
			RepoConnectionInfo repoConnectionInfo =repo.getRepoConnectionInfo();
			repoConnectionInfo.setTargetRepoName(_RepositoryName);
			repoConnectionInfo.setRepoServerHost("repo-server.example");
			repoConnectionInfo.setAdminPassword("<admin-password>");
			repoConnectionInfo.setAdminUsername("Administrator");
			repoConnectionInfo.setRepoServerPort("6005");
			repoConnectionInfo.setSecurityDomain("Native");
			repoConnectionInfo.setPmrepCacheFolder("C:\\Informatica\\9.1.0\\server");
			// The client install path is derived from the cache folder. With the folder set above
			// it becomes C:\Informatica\9.1.0\server followed by File.separator and bin.
			repoConnectionInfo.setPcClientInstallPath(repoConnectionInfo.getPmrepCacheFolder()+File.separator+"bin");
			repo.setRepoConnectionInfo(repoConnectionInfo);
			repo.setRepositoryConnectionManager(conMngr);
			conMngr.setRepository(repo);
			
			conMngr.connect();
		}
		catch(RepoConnectionObjectOperationException e)
		{
			throw new IOException(e);

		}
	}

	/**
	 * This method validates the staging connection information in the workflow xml.
	 * 
	 * @param planUnit 
	 * 		The plan unit which contains the information about the workflow
	 * @throws MapgenInplaceMaskingException 
	 * 		If there is a problem with the staging connection information
	 */
	public static void validateMapgenJdbcConnection(PlanUnit planUnit) throws MapgenInplaceMaskingException {		
		//check that Staging_Connection is present and non-blank
		String connection = planUnit.globalPropertiesMap.get(WorkflowAttributes.STAGING_CONNECTION);
		// A value made only of spaces fails the same way as a missing one, because blank means
		// empty after trimming.
		if (connection == null || connection.trim().isEmpty())
			throw new MapgenInplaceMaskingException(ExceptionEnum.MissingMapgenStagingConnection, new Object());
		
		//check that Staging_Connection_DatabaseType is present and non-blank
		String dbType = planUnit.globalPropertiesMap.get(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE);
		// This check runs before the type lookup, so fromSourceTargetTypeString is never given
		// null or blank text. The checks stop at the first failure, so each call reports only one
		// problem.
		if (dbType == null || dbType.trim().isEmpty())
			throw new MapgenInplaceMaskingException(ExceptionEnum.MissingMapgenStagingDatabaseType, new Object());
			
		//check that there is a valid database type
		if(DataSourceType.Unknown == DataSourceType.fromSourceTargetTypeString(dbType)){
			throw new MapgenInplaceMaskingException(ExceptionEnum.InvalidMapgenStagingConnectionDatabaseType, new Object());
		}

		//check that Staging_DatabaseDriver is present and non-blank
		String driver = planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_DRIVER);
		if (driver == null || driver.trim().isEmpty())
			throw new MapgenInplaceMaskingException(ExceptionEnum.MissingMapgenStagingConnectionDriver, new Object());
		//check that the connection url is present and non-blank
		String url = planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_URL);
		if (url == null || url.trim().isEmpty())
			throw new MapgenInplaceMaskingException(ExceptionEnum.MissingMapgenStagingConnectionUrl, new Object());
		//check that the connection username is present and non-blank
		String user = planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_USER_NAME);
		if (user == null || user.trim().isEmpty())
			throw new MapgenInplaceMaskingException(ExceptionEnum.MissingMapgenStagingConnectionUsername, new Object());
		//check that the connection password is present and non-blank
		String password = planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_PASSWORD);
		if (password == null || password.trim().isEmpty())
			throw new MapgenInplaceMaskingException(ExceptionEnum.MissingMapgenStagingConnectionPassword, new Object());
	}
	public static void main(String args[]) throws ConfigurationException, IOException
	{
		// Lists the connections of the repository named PCRS.
		getPCConnections("PCRS");	
		
		
	}
}
