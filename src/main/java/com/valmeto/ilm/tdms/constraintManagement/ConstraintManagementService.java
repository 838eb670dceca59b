/*
 * Reads an XML list of database connections and, for each one, connects over JDBC and runs
 * constraint and index scripts through a database-specific DBUtilsDAO chosen by type. In
 * DISABLE_DROP mode it deletes the old disable_ and enable_ files, generates new scripts and runs
 * them; ENABLE_CREATE only runs script files already in the folder. execute fills the instance
 * fields (owner, tables, connection, dbUtils) for each connection before calling
 * processConstraintActions, which reads those fields, so the two must run in that order. All
 * scripts live in a CONS_SCRIPTS folder under the given path, and a filename prefix from the DAO
 * picks which ones run.
 */
package com.valmeto.ilm.tdms.constraintManagement;

import com.valmeto.ilm.tdms.constraintManagement.dao.DBUtilsDAO;
import com.valmeto.ilm.tdms.constraintManagement.dao.impl.DBUtilsForDb2DAOImpl;
import com.valmeto.ilm.tdms.constraintManagement.dao.impl.DBUtilsForMicrosoftSQLServerDAOImpl;
import com.valmeto.ilm.tdms.constraintManagement.dao.impl.DBUtilsForOracleDAOImpl;
import com.valmeto.ilm.tdms.constraintManagement.dao.impl.DBUtilsForSybaseDAOImpl;
import com.valmeto.ilm.tdms.constraintManagement.util.FileUtil;
import com.valmeto.ilm.tdms.mapgen.constraintmanagement.JDBCConnection;
import com.valmeto.ilm.tdms.mapgen.constraintmanagement.JDBCConnections;
import com.valmeto.ilm.tdms.mapgen.constraintmanagement.Table;
import com.valmeto.ilm.tdms.mapgen.utils.PDMDSStringEncryptorUtil;
import com.valmeto.ilm.tdms.mapgen.xml.services.XmlService;
import com.valmeto.ilm.tdms.recexec.logging.Logger;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamReader;

public class ConstraintManagementService {

	private XmlService xmlService = new XmlService();

	// from xml replace Owner, URL, UserName, Password
	private Boolean disableConstraint;
	private Boolean dropIndex;

	private String databaseDriver;
	private String fileName;
	private String databaseOwner;
	private String databaseURL;
	private String jdbcuserName;
	private String jdbcuserPassword;
	private String dbType = null;

	/**
	 * Replaced for each connection in execute and closed once that connection's scripts have run.
	 */
	private Connection conn = null;
	private DBUtilsDAO dbUtils = null;
	/**
	 * Cleared and refilled for each connection, so table names never carry over from one
	 * connection to the next.
	 */
	private List<String> tables = new ArrayList<String>();
	private String mode;
	

	/**
	 * arguments: java <arg0='path'> <arg1='messageId(fileName)'> <arg2=mode>
	 * [enum'DISABLE_DROP', 'ENABLE_CREATE'] <br>
	 * /ilm/dt/temp/WorkflowInternalFolder/RefCartTableList/
	 * RefCartTableList$mapName
	 * $RecoveryTable_RecoveryTableDT_Root_vXMLStream_gen.xml
	 * DISABLE_DROP/ENABLE_CREATE
	 * 
	 * 
	 * */
	public static void main(String[] args) throws Exception {
		if(args.length!=3){
			Logger.fLogger.log(Level.SEVERE, "Invalid number of arguments for Constraint mangement service.");
			throw new IllegalArgumentException();
		}
		String filepath = args[0];
		String fileName = args[1];
		String operationMode = args[2];

		ConstraintManagementService service = new ConstraintManagementService();
		
		try{
		service.execute(filepath, fileName, operationMode);
		
		}catch(Exception e){
			Logger.fLogger.log(Level.SEVERE, "Error in constraint management service.", e);
			// Rethrown after logging so the caller still sees the failure.
			throw e;
		}
	}

	public void execute(String filepath, String fileName,
			String operationMode) throws Exception {

		// Stored as given; processConstraintActions normalizes its case.
		this.mode = operationMode;

		// parse xml to retrieve connection details
		XMLStreamReader xmlr = xmlService.getStreamReader(filepath
				+ File.separator + fileName);
		JAXBContext jaxbContext = JAXBContext
				.newInstance("com.valmeto.ilm.tdms.mapgen.constraintmanagement");
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

		JDBCConnections jdbcConnections = (JDBCConnections) unmarshaller
				.unmarshal(xmlr);

		// Both flags are read once and apply to every connection in the list.
		disableConstraint = Boolean.valueOf(jdbcConnections.getConstraintmanagement());
		dropIndex = Boolean.valueOf(jdbcConnections.getIndexmanagement());

		List<JDBCConnection> jdbcConnectionList = jdbcConnections
				.getJDBCConnection();
		for (JDBCConnection jdbcConnection : jdbcConnectionList) {
			// setDBDetails i.e. set jdbc connection details
			databaseDriver = jdbcConnection.getDriver();
			// Overwrites the fileName argument, so script file names and the XML location passed
			// to processConstraintActions use the connection's filename instead.
			fileName = jdbcConnection.getFilename();
			databaseOwner = jdbcConnection.getOwnername();
			// The XML holds the password encrypted; it is decrypted here before connecting.
			jdbcuserPassword = PDMDSStringEncryptorUtil.decrypt(jdbcConnection
					.getPassword());
			jdbcuserName = jdbcConnection.getUser();
			databaseURL = jdbcConnection.getUrl();
			dbType = jdbcConnection.getDbtype();
			tables.clear();
			Iterator<Table> iterator1 = jdbcConnection.getTable().iterator();
			while (iterator1.hasNext()) {
				Table table = iterator1.next();
				tables.add(table.getName()); // gets table name to be processed
			}

			// A fresh DAO for each connection, pointed at CONS_SCRIPTS under filepath, with the
			// constraint and index file names both set to this connection's filename.
			dbUtils = getDBUtils(dbType);
			dbUtils.setParentFolderName("CONS_SCRIPTS");
			dbUtils.setPath(filepath);
			dbUtils.setConstraintFileName(fileName);
			dbUtils.setIndexFileName(fileName);

			try {
				// Any failure here, including driver loading, is rethrown wrapped in an
				// SQLException.
				conn = getConnection(databaseDriver, databaseURL, jdbcuserName,
						jdbcuserPassword);
				// added for handling a scenerio for Oracle
				// one account is default account means it has not got any schema
				// owner name specified - hence default = <user name>
				if ((databaseOwner == null || databaseOwner.trim().isEmpty())
						&& dbType.equalsIgnoreCase("Oracle")) {
					// Only for Oracle with a blank owner: the current schema is queried and used
					// as the owner; if the query throws, the upper-cased user name is used
					// instead, and if it returns no row the owner stays blank.
					ResultSet rsSchema = null;
					PreparedStatement statement = null;
					try {
						statement = conn
								.prepareStatement("SELECT SYS_CONTEXT('userenv', 'current_schema') FROM DUAL");
						rsSchema = statement.executeQuery();

						if (rsSchema != null && rsSchema.next())
							databaseOwner = rsSchema.getString(1);
					} catch (Exception ex2) { // if any exception found then will use
												// user name as schema name
						databaseOwner = jdbcuserName == null ? null : jdbcuserName.toUpperCase();
					} finally {
						// Each close has its own try so a failure closing the result set still
						// lets the statement close, and cleanup errors never mask the outcome.
						try {
							if (rsSchema != null)
								rsSchema.close();
						} catch (Exception ex3) {
						}
						try {
							if (statement != null)
								statement.close();
						} catch (Exception ex4) {
						}
					}
				}
			} catch (Exception e) {
				throw new SQLException(e);
			}

			// Guards against a driver handing back a null connection.
			if (null == conn) 
				throw new SQLException("Verify database is running and all parameters provided are precise.");

			try {
				processConstraintActions(disableConstraint, dropIndex, mode, filepath+ File.separator + fileName);
			} finally {
				// Closed even when processing throws; that exception then ends the loop, so later
				// connections are not processed.
				conn.close();
			}
		}
		
	}

	/**
	 * Entry point facade for database specific implementation<br>
	 * Database specific script generation and execution is delegated to the
	 * respective {@link DBUtilsDAO} implementation.
	 * 
	 * @throws Exception
	 * */
	public boolean processConstraintActions(Boolean disableConstraint,
			Boolean dropIndex, String mode, String xmlFileLocation)
			throws Exception {
		// Both flags give CONSTRAINT_AND_INDEX, only one gives CONSTRAINT or INDEX, and neither
		// leaves null, which is passed on to the DAO as it is.
		String objectType = null;
		String operationMode = null;
		/**
		 * Based on mode(DISABLE_DROP/ENABLE_CREATE) selecting specific type of
		 * scripts
		 * */

		List<String> allFiles = new ArrayList<String>();
		if(disableConstraint && dropIndex){
			objectType = "CONSTRAINT_AND_INDEX";
		}else if(disableConstraint){
			objectType = "CONSTRAINT";
		}else if(dropIndex){
			objectType = "INDEX";
		}
		
		// Known modes are upper-cased so later checks match; any other value passes through, so no
		// scripts are generated or run.
		if (mode.equalsIgnoreCase("DISABLE_DROP")) {
			mode = "DISABLE_DROP";
		} else if (mode.equalsIgnoreCase("ENABLE_CREATE")) {
			mode = "ENABLE_CREATE";
		}
		// Only DISABLE_DROP deletes the previous disable_ and enable_ files for this file name and
		// generates fresh scripts.
		if (mode.equalsIgnoreCase("DISABLE_DROP")) {
			clearFiles("disable");
			clearFiles("enable");
			allFiles = dbUtils.generateScripts(databaseOwner, tables,conn,objectType,mode);
		}
		// The run list is every file now in the script folder, so ENABLE_CREATE picks up the
		// scripts left there by an earlier DISABLE_DROP.
		allFiles = FileUtil.getListOfFiles(dbUtils.getPath()+ File.separator + dbUtils.getParentFolderName());
		String criteria = dbUtils.getCriteriaForObjectType(objectType, mode);// filter criteria for execution based on objectType and mode
		List<String> executeScriptFiles = getScriptFiletoBeExecuted(allFiles, criteria);

		// With both flags true, a constraint branch and an index branch both run, on the same
		// filtered list.
		if (disableConstraint && (mode.equalsIgnoreCase("DISABLE_DROP"))) {// disableConstraint and mode : DISABLE_DROP
			dbUtils.readFileAndExecuteDisableScripts(executeScriptFiles, conn,"--;--");
		}
		if (disableConstraint && (mode.equalsIgnoreCase("ENABLE_CREATE"))) {// disableConstraint and mode : ENABLE_CREATE
			dbUtils.readFileAndExecuteEnableScripts(executeScriptFiles, conn);
		}
		if (dropIndex && (mode.equalsIgnoreCase("DISABLE_DROP"))) {// dropIndex and mode : DISABLE_DROP
			dbUtils.readFileAndExecuteScripts(executeScriptFiles, conn);
		}
		if (dropIndex && (mode.equalsIgnoreCase("ENABLE_CREATE"))) {// dropIndex and mode : ENABLE_CREATE
			dbUtils.readFileAndExecuteScripts(executeScriptFiles, conn);
		}
		// Returns false whatever happened; failures surface only as exceptions.
		return false;
	}

	/**
	 * Builds "<mode>_<constraint file name>" in the script folder, e.g. "disable_" plus the name,
	 * and deletes it only if it is a regular file; the delete result is ignored.
	 */
	private void clearFiles(String mode) {
		String filetoDelete = "";
		filetoDelete = mode + "_" + dbUtils.getConstraintFileName();
		if(isFileExists(dbUtils.getPath()+ File.separator + dbUtils.getParentFolderName()+ File.separator + filetoDelete)){
			deleteFile(dbUtils.getPath()+ File.separator + dbUtils.getParentFolderName() + File.separator + filetoDelete);	
		}
	}

	/**
	 * Establishes JDBC connection with specified params
	 * */
	public static Connection getConnection(String driver, String url,
			String userName, String password) throws Exception {

		// Loads the driver class so it can register with DriverManager before the connect call.
		Class.forName(driver);
		return DriverManager.getConnection(url, userName, password);
	}

	/**
	 * returns a child class which handles respective implementation of
	 * constraint disable/create<br>
	 * 
	 * @param dbType
	 *            Oracle / Sybase / MS SQL / DB2
	 * @return {@link DBUtilsDAO}
	 */
	public static DBUtilsDAO getDBUtils(String dbType) {

		// Matches by substring on the upper-cased type, testing Oracle, SQL Server, DB2, then
		// Sybase, so the first match wins; e.g. "oracle12" selects the Oracle implementation. A
		// null or unmatched type throws a RuntimeException.
		if (null == dbType)
			throw new RuntimeException(
					"dbType is null. Supported types are (ORACLE, MiscrosoftSQLServer , Sybase , DB2)");

		DBUtilsDAO dbUtils = null;

		if (dbType.toUpperCase().contains("ORACLE")) {
			dbUtils = new DBUtilsForOracleDAOImpl();
		} else if (dbType.toUpperCase().contains("SQLSERVER")
				|| dbType.toUpperCase().contains("MICROSOFT_SQL_SERVER")
				|| dbType.toUpperCase().contains("MICROSOFT SQL SERVER")) {
			dbUtils = new DBUtilsForMicrosoftSQLServerDAOImpl();
		} else if (dbType.toUpperCase().contains("DB2")) {
			dbUtils = new DBUtilsForDb2DAOImpl();
		} else if (dbType.toUpperCase().contains("SYBASE")) {
			dbUtils = new DBUtilsForSybaseDAOImpl();
		} else {
			throw new RuntimeException(
					"dbType not supported. Supported types are (ORACLE, MiscrosoftSQLServer, Sybase , DB2)");
		}

		return dbUtils;
	}
	
	
	/**
	 * Skips null or blank names and keeps case-sensitive prefix matches not ending in "log"; for
	 * criteria "disable", "disable_a.sql" is kept while "disable_a.log" and "Disable_a.sql" are
	 * dropped.
	 */
	public List<String> getScriptFiletoBeExecuted(List<String> fileNames, String criteria) {
		List<String> filteredFiles = new ArrayList<String>();
		
		for(String fileName : fileNames) {
			if (fileName == null || fileName.trim().length() <= 0) { 
				continue; 
			}
			
		    if (fileName.startsWith(criteria) && !fileName.endsWith("log")) {
		    	filteredFiles.add(fileName);
		    }
		}
		
		return filteredFiles;
	}
	
	private boolean isFileExists(String fileName){
		File file = new File(fileName);
		// False for directories and missing paths, so clearFiles deletes only plain files.
		return file.isFile();
	}
	
	private boolean deleteFile(String fileName){
		File file = new File(fileName);
		return file.delete();
	}
}
