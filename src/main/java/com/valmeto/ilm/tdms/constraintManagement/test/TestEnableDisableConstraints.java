/*
 * Manual driver that connects over JDBC, picks a database-specific DBUtilsDAO from a type string,
 * and runs its script generation and execution against a fixed list of tables. main wires the
 * steps in order: it opens a connection and chooses the DAO with getDBUtils. It then sets the
 * DAO's output path and folder, generates scripts, lists that folder with FileUtil and hands the
 * names to the disable step. testDBUtils runs generation, enable and disable in sequence on one
 * connection, and the table-listing helpers return plain table names for Oracle and SQL Server
 * connections.
 */
package com.valmeto.ilm.tdms.constraintManagement.test;

import com.valmeto.ilm.tdms.constraintManagement.dao.DBUtilsDAO;
import com.valmeto.ilm.tdms.constraintManagement.dao.impl.DBUtilsForDb2DAOImpl;
import com.valmeto.ilm.tdms.constraintManagement.dao.impl.DBUtilsForMicrosoftSQLServerDAOImpl;
import com.valmeto.ilm.tdms.constraintManagement.dao.impl.DBUtilsForOracleDAOImpl;
import com.valmeto.ilm.tdms.constraintManagement.util.FileUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class TestEnableDisableConstraints {
		
	 /**
	  * Chooses by substring on the upper-cased type, checked in the order Oracle, SQL Server, DB2.
	  * So "oracle" and "Oracle11" both give the Oracle DAO, "MicrosoftSQLServer" matches
	  * SQLSERVER, and a string containing none of the three throws.
	  */
	 public static DBUtilsDAO getDBUtils(String dbType)
	 {
		 if(null==dbType)
		 {
			 throw new RuntimeException("dbType is null. Supported types are (ORACLE, MiscrosoftSQLServer , DB2)");
		 }
		 DBUtilsDAO dbUtils = null;
		 if(dbType.toUpperCase().contains("ORACLE"))
		 {
			 dbUtils = new DBUtilsForOracleDAOImpl(); 
		 }
		 else if(dbType.toUpperCase().contains("SQLSERVER"))
		 {
			dbUtils =  new DBUtilsForMicrosoftSQLServerDAOImpl(); 
		 }
		 else if(dbType.toUpperCase().contains("DB2"))
		 {
			 dbUtils =  new DBUtilsForDb2DAOImpl(); 
		 }
		 else
		 {
			 throw new RuntimeException("dbType not supported. Supported types are (ORACLE, MiscrosoftSQLServer , DB2)");
		 }
		 return dbUtils;
	 } 
	/**
	 * Generation must run first because its returned list is what both execution calls read. The
	 * disable step is given "--;--", the same marker AMFileOutputStream writes after each block.
	 */
	public static void testDBUtils(Connection conn, List<String> tables, String owner, DBUtilsDAO dbUtils) throws Exception {
		
		String mode = "";
		List<String> allFiles = new ArrayList<String>();
		allFiles = dbUtils.generateScripts(owner,tables,conn);
		dbUtils.readFileAndExecuteEnableScripts(allFiles, conn,mode);
		dbUtils.readFileAndExecuteDisableScripts(allFiles, conn, "--;--");
	}
	
	public static void main(String args[]) throws Exception
	{
		Connection conn = null;
		String owner =null;
		DBUtilsDAO dbUtils = null;
		String dbType = null;
		List<String> tables = new ArrayList<String>();
		
		/* Oracle*/
		conn = getOracleConnection("LOYALTY", "PASSWORD") ; //Oracle Connection
		owner = "LOYALTY"; //Oracle
		
		tables.add("TICKET");
		tables.add("TICKET_COUPON");
		tables.add("TICKET_SAVE");
		dbType = "oracle";
		dbUtils = getDBUtils(dbType);
		// Path and folder are set before generateScripts, and the later folder listing rebuilds
		// the same c:\temp + separator + scripts3 path from these getters.
		dbUtils.setParentFolderName("scripts3");
		dbUtils.setPath("c:\\temp");
		
		 List<String> allFiles = new ArrayList<String>();
		 allFiles = dbUtils.generateScripts(owner,tables,conn);
		 // FileUtil returns bare file names from the folder, not full paths, and an empty list if
		 // the folder does not exist.
		 allFiles = FileUtil.getListOfFiles(dbUtils.getPath() + File.separator+dbUtils.getParentFolderName());
		 dbUtils.readFileAndExecuteDisableScripts(allFiles, conn, "--;--");
	}
	public static Connection getSQLServerConnection(String userName, String password) throws Exception{
		String driver ="com.microsoft.sqlserver.jdbc.SQLServerDriver";
		String url = "jdbc:sqlserver://dbhost.example:1433;databaseName=EP91";
		return getConnection(driver, url, userName, password);
	}
	
	public static Connection getOracleConnection(String userName, String password) throws Exception{
		String driver = "oracle.jdbc.driver.OracleDriver";
		String url = "jdbc:oracle:thin:@10.74.0.213:1521:ORA10G";
		Connection conn = getConnection(driver,url,userName,password);
		System.out.println("connection is  "+conn);
		return conn;
	}
	
	/**
	 * Class.forName loads the driver class so it is registered with DriverManager before the
	 * connection is requested.
	 */
	public static  Connection getConnection(String driver, String url, String userName, String password) throws Exception{
		Class.forName(driver);
		return DriverManager.getConnection(url,userName,password);
	}
	
	public static List<String> getOracleTables(Connection conn, String owner) throws Exception{
		// Text after -- is an SQL comment, so only the OWNER bind value filters the rows.
		String sql  = "select TABLE_NAME from all_tables where OWNER = ? --and TABLE_NAME LIKE 'PARENT'";
		List<String> tables = new ArrayList<String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			pstmt = conn.prepareStatement(sql);
			try{
				pstmt.setString(1, owner);
				rs = pstmt.executeQuery();
				while(rs.next())
					tables.add(rs.getString("TABLE_NAME"));
			}finally{
				// The result set is closed before the statement, and close errors are swallowed so
				// they cannot replace an exception thrown by the query.
				try {
		            if (rs != null) rs.close();
		        } catch(Exception e) {}
			}
		}finally{
			try {
	            if (pstmt != null) pstmt.close();
	        } catch(Exception e) {}
		}
		return tables;
	}
	
	public static List<String> getSQLServerTables(Connection conn, String owner) throws Exception{
		// Lists at most 500 names from INFORMATION_SCHEMA.TABLES with no filter; only TABLE_NAME
		// is read from each row.
		String sql = "SELECT top 500 TABLE_NAME, TABLE_CATALOG FROM INFORMATION_SCHEMA.TABLES";
		List<String> tables = new ArrayList<String>();
		PreparedStatement pstmt = null;
		ResultSet rs =null;
		try{
			pstmt = conn.prepareStatement(sql);
			try{
				rs = pstmt.executeQuery();
				while(rs.next())
					tables.add(rs.getString("TABLE_NAME"));
			}finally{
					try {
			            if (rs != null) rs.close();
			        } catch(Exception e) {}
				}
		}finally{
			try {
	            if (pstmt != null) pstmt.close();
	        } catch(Exception e) {}
		}
		return tables;
	}
}
