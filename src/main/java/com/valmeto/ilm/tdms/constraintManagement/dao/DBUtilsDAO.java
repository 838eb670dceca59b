/*
 * Declares the operations for writing index and constraint scripts into files under a configured
 * folder and for running those files against a JDBC connection, along with the text constants that
 * both sides share. Set the configuration through the setters first: path and parent folder name
 * locate every file, and the constraint and index file names are what the five-argument
 * generateScripts passes on.
 */
package com.valmeto.ilm.tdms.constraintManagement.dao;

import java.sql.Connection;
import java.util.List;

public interface DBUtilsDAO {
	public static final String NEW_LINE = "\n";
	public static final String DOT = ".";
	public static final String QUOTES = "\"";
	/**
	 * A script line equal to this text ends one statement; the two-argument readFileAndExecute*
	 * methods use it as their default separator.
	 */
	public static final String SEPARATOR = "--;--";
	/**
	 * ENABLE and DISABLE, joined with an underscore, prefix generated file names, and together
	 * with CONSTRAINT or INDEX they form the filter prefixes returned by getCriteriaForObjectType,
	 * for example "disable_INDEX".
	 */
	public static final String ENABLE="enable";
	public static final String DISABLE="disable";
	/**
	 * objectType values are compared, ignoring case, against these two names and against
	 * "CONSTRAINT_AND_INDEX", which selects both kinds.
	 */
	public static final String INDEX="INDEX";
	public static final String CONSTRAINT="CONSTRAINT";
	
	public abstract String getPath();
		
	public abstract void setPath(String path);
	
	public abstract String getParentFolderName() ;

	public abstract void setParentFolderName(String parentFolderName);
	
	public abstract String getConstraintFileName();
	public abstract void setConstraintFileName(String constraintFileName);

	public abstract String getIndexFileName();
	public abstract void setIndexFileName(String indexFileName);
		
	public abstract List<String> generateScripts(String owner, List<String> tables, Connection conn) throws Exception ;
	
	/**
	 * In DBUtilsDAOImpl, operationMode is accepted but never read; only objectType chooses which
	 * scripts are generated.
	 */
	public abstract List<String> generateScripts(String owner, List<String> tables, Connection conn, String objectType, String operationMode) throws Exception ;
	public abstract List<String> generateScriptForConstraints(List<String> tables,String schemaName, Connection conn) throws Exception;
	public abstract List<String> generateScriptForConstraints(List<String> tables,String schemaName, Connection conn, String constraintFileName) throws Exception;
	public abstract List<String> generateScriptForTriggers(List<String> tables, Connection conn, String owner) throws Exception ;
	public abstract List<String> generateScriptForIndexes(String owner, List<String> tables, Connection conn) throws Exception ;
	public abstract List<String> generateScriptForIndexes(String owner, List<String> tables, Connection conn, String path) throws Exception ;
	
	public abstract void readFileAndExecuteScripts(List<String> fileNamesWithPath, Connection conn, String separator) throws Exception;
	public abstract void readFileAndExecuteScripts(List<String> fileNamesWithPath, Connection conn) throws Exception;

	public abstract void readFileAndExecuteEnableScripts(List<String> fileNamesWithPath, Connection conn, String separator) throws Exception;
	public abstract void readFileAndExecuteEnableScripts(List<String> fileNamesWithPath, Connection conn) throws Exception;
	
	public abstract void readFileAndExecuteDisableScripts(List<String> fileNamesWithPath, Connection conn, String separator) throws Exception;
	public abstract void readFileAndExecuteDisableScripts(List<String> fileNamesWithPath, Connection conn) throws Exception;
	
	public abstract String getCriteriaForObjectType(String objectType, String mode);
}
