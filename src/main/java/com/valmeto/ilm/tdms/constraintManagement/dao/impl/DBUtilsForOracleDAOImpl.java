/*
 * Builds Oracle scripts from the ALL_* dictionary views. For a list of tables it finds enabled
 * triggers and enabled constraints and writes matching ALTER statements into paired enable and
 * disable files; it also reads NORMAL indexes with their ordered columns so a CREATE INDEX
 * statement can be rebuilt from an IndexBean. The constraint path runs
 * generateScriptForConstraints, then generateScriptsToEnableDisableConstraints, which calls
 * getChildConstraints for each new constraint to pull in referencing constraints, then hands the
 * collected list to generateScriptsToEnableDisableConstraintsAndWriteToFile. A set of constraint
 * names shared across these calls keeps each name from being scripted twice. Output streams come
 * from the inherited createFileOutputStream, and both script paths return the enable file name
 * followed by the disable file name.
 */
package com.valmeto.ilm.tdms.constraintManagement.dao.impl;

import com.valmeto.ilm.tdms.constraintManagement.bean.ConstraintBean;
import com.valmeto.ilm.tdms.constraintManagement.bean.IndexBean;
import com.valmeto.ilm.tdms.constraintManagement.util.StringUtil;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DBUtilsForOracleDAOImpl extends DBUtilsDAOImpl 
{
	
	/**
	 * Collects OWNER.TRIGGER_NAME for each enabled trigger on each table of the given owner, then
	 * writes one ALTER TRIGGER ... ENABLE and one ALTER TRIGGER ... DISABLE per distinct trigger
	 * into two files that share one millisecond timestamp suffix.
	 */
	public List<String> generateScriptsToEnableDisableTriggers(Connection conn, String owner,
			List<String> tables) throws Exception {

		String sql = "SELECT OWNER,TRIGGER_NAME FROM ALL_TRIGGERS WHERE TABLE_NAME =? AND TABLE_OWNER = ? AND STATUS = 'ENABLED'";
		Long currentTimeInMillis =  Calendar.getInstance().getTimeInMillis();	
		Set<String> setOfTriggers = new HashSet<String>();
		List<String> lstOwnerDotTriggerName = new ArrayList<String>();
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			// One statement is reused for all tables: parameters are rebound per table, and each
			// result set is closed in the inner finally before the next execute.
			pstmt = conn.prepareStatement(sql);
			
			for(String tableName : tables){
				try
				{
					pstmt.setString(1, tableName);
					pstmt.setString(2, owner);
					
					
					rs = pstmt.executeQuery();
				
					while(rs.next())
					{
						// The same trigger can be listed more than once if tables repeats a name;
						// setOfTriggers drops those repeats when writing.
						lstOwnerDotTriggerName.add(rs.getString("OWNER")+"."+rs.getString("TRIGGER_NAME"));
					}
				}
				finally
				{
					try
					{
						if(rs!=null)
						{
							rs.close();
						}
					}
					catch(Exception e){}
				}
			}
		}
		finally
		{
			try
			{
				if(pstmt!=null)
				{
					pstmt.close();
				}
			}
			catch(Exception e){}
		}
		
		int counter = 0;
		
		String enableTriggersFile ="enable_triggers_"+currentTimeInMillis;
		String disableTriggersFile ="disable_triggers_"+currentTimeInMillis;
		FileOutputStream	fosEnableTriggers = null;
		FileOutputStream	fosDisableTriggers = null;
		
		List<String> fileNames = new ArrayList<String>();
		try
		{
			fosEnableTriggers = createFileOutputStream(enableTriggersFile);
			fosDisableTriggers = createFileOutputStream(disableTriggersFile);

			
			
			String alterStatement = "";
			for(String ownerDotTriggerName : lstOwnerDotTriggerName)
			{
				// Set.add returns false for a name already written, so each trigger appears once
				// per file and counter counts only distinct triggers.
				if(setOfTriggers.add(ownerDotTriggerName)){
					counter++;
					
					alterStatement = "ALTER TRIGGER " + ownerDotTriggerName + " ENABLE";
					fosEnableTriggers.write(alterStatement.getBytes());
					
					alterStatement = "ALTER TRIGGER " + ownerDotTriggerName + " DISABLE";
					fosDisableTriggers.write(alterStatement.getBytes());
				}
		
				// Flushes both files after every 1000 distinct triggers. For example, 2500
				// triggers flush at 1000 and at 2000, and the finally block flushes the last 500.
				if( counter >= 1000){
					fosDisableTriggers.flush();
					fosEnableTriggers.flush();
					counter = 0;
				}
			}
			// Names are added only after every write has succeeded, so on an exception the files
			// may exist but no list is returned.
			fileNames.add(enableTriggersFile);
			fileNames.add(disableTriggersFile);
			
		}
		finally
		{
			try
			{
				// Each stream is flushed and closed in its own try, so a failure on one, or a null
				// stream left by a failed creation, does not skip the other.
				fosEnableTriggers.flush();
				fosEnableTriggers.close();
			}
			catch(Exception e){
			}
			try
			{
				fosDisableTriggers.flush();
				fosDisableTriggers.close();
			}
			catch(Exception e){
			}
		}
		
		return fileNames;
	}
	
	/**
	 * Scripts statements for the enabled constraints of the given tables and, recursively through
	 * getChildConstraints, the enabled constraints that reference them. Files are named enable_
	 * and disable_ plus constraintFileName. The constraints set is both read and filled, so names
	 * already in it on entry are skipped.
	 */
	public List<String> generateScriptsToEnableDisableConstraints(Connection conn, Set<String> constraints,
				List<String> tables, String owner,String constraintFileName) throws Exception {
		String sql = "SELECT CONSTRAINT_NAME,TABLE_NAME , OWNER, CONSTRAINT_TYPE FROM ALL_CONSTRAINTS WHERE TABLE_NAME =? AND OWNER = ? AND STATUS = 'ENABLED'";
		String sqlNoOwner= "SELECT CONSTRAINT_NAME,TABLE_NAME , OWNER, CONSTRAINT_TYPE FROM ALL_CONSTRAINTS WHERE TABLE_NAME =? AND STATUS = 'ENABLED'";
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		List<ConstraintBean> lstConstraintBean = null;
		List<ConstraintBean> lstAllConstraintBeanOfTable = null;
		Long currentTimeInMillis = Long.valueOf(Calendar.getInstance().getTimeInMillis()) ;
		List <String> fileNames = new ArrayList<String>();
		String enableConstraintsFile = "enable_"+constraintFileName;
		String disableConstraintsFile ="disable_"+constraintFileName;
		 FileOutputStream fosEnableCons =null;
		 FileOutputStream fosDisableCons = null;
		try
		{
			fosEnableCons = createFileOutputStream(enableConstraintsFile);
			fosDisableCons = createFileOutputStream(disableConstraintsFile);
			
		lstConstraintBean = new ArrayList<ConstraintBean>();
		lstAllConstraintBeanOfTable = new ArrayList<ConstraintBean>();
		
		// An empty owner selects the query without an owner filter and binds only the table name;
		// otherwise the owner is bound in upper case.
		if(!"".equalsIgnoreCase(owner))
		{
			pstmt = conn.prepareStatement(sql);
		}
		else
		{
			pstmt = conn.prepareStatement(sqlNoOwner);
		}
		for( String tableName:tables) {

			pstmt.setString(1, tableName);
			if(!"".equalsIgnoreCase(owner))
			{
				pstmt.setString(2, owner.toUpperCase());
			}
			ConstraintBean cb = null;
			
			rs=pstmt.executeQuery();
			
			while(rs.next() ) {
				cb = new ConstraintBean();
				cb.setConstraintName(rs.getString("CONSTRAINT_NAME"));
				cb.setConstraintTableName(rs.getString("TABLE_NAME"));
				cb.setConstraintOwner(rs.getString("OWNER"));

				String constType =rs.getString("CONSTRAINT_TYPE");

				// Dictionary type codes map to a rank that later decides enable order: P and C to
				// 0, U to 1, R to 2. Any other code leaves the type unset by this method.
				if( constType.equalsIgnoreCase("P") || constType.equalsIgnoreCase("C") ) {
					cb.setConstraintType(0);

				} else if(constType.equalsIgnoreCase("U")){
					cb.setConstraintType(1);
				} else if(constType.equalsIgnoreCase("R")){
					cb.setConstraintType(2);
				}
				lstConstraintBean.add(cb);
			}
			
			// lstConstraintBean is never cleared, so each table's pass also revisits beans from
			// earlier tables; the constraints set turns those repeats into no-ops. Children are
			// gathered before the parent is added, so referencing constraints come before the
			// constraint they reference.
			for (ConstraintBean constraintBean : lstConstraintBean) {
				if(constraints.add(constraintBean.getConstraintName())){
					this.getChildConstraints(conn, constraintBean.getConstraintName(), constraintBean.getConstraintOwner(),lstAllConstraintBeanOfTable,constraints);
					lstAllConstraintBeanOfTable.add(constraintBean);
				}
			}
		}
		
		// Called once after all tables, so both sorts in the writer cover the whole collection.
		this.generateScriptsToEnableDisableConstraintsAndWriteToFile(lstAllConstraintBeanOfTable,fosEnableCons,fosDisableCons);
		fileNames.add(enableConstraintsFile);
		fileNames.add(disableConstraintsFile);
		}
		finally
		{
			// Only the last result set can still be open here; earlier ones were closed when the
			// reused statement was executed again.
			try
			{
				if(pstmt!= null)
				{
					pstmt.close();
				}
			}
			catch(Exception e)
			{
			}
			try
			{
				if(rs != null)
				{
					rs.close();
				}
			}
			catch(Exception e)
			{
			}
			try
			{
				fosEnableCons.close();
			}
			catch(Exception e){
			}
			try
			{
				fosDisableCons.close();
			}
			catch(Exception e){
			}
		}
		return fileNames;
	}
	
	/**
	 * Writes DISABLE statements in ConstraintBean's natural order, then ENABLE statements by rank
	 * ascending. The caller's list is sorted in place twice, so its order changes. The streams are
	 * flushed but not closed; the caller closes them.
	 */
	public void generateScriptsToEnableDisableConstraintsAndWriteToFile(
			List<ConstraintBean> lstConstraintBean,FileOutputStream fosEnableCons,
			FileOutputStream fosDisableCons) throws Exception{
		
		String alterStatement = "";
		Collections.sort(lstConstraintBean);
		for(int i=0;i<lstConstraintBean.size();i++){
			alterStatement =  ("ALTER TABLE ") + lstConstraintBean.get(i).getConstraintOwner() +"."+StringUtil.surroundWith(lstConstraintBean.get(i).getConstraintTableName(), "\"") + (" DISABLE CONSTRAINT ") + lstConstraintBean.get(i).getConstraintName() ;
			fosDisableCons.write(alterStatement.getBytes());
		}
		
		// Sorts by rank descending (2, 1, 0), and the loop below walks backwards, so ENABLE lines
		// come out rank 0 first, then 1, then 2. Example: ranks [2, 0, 1] sort to [2, 1, 0] and
		// are written as 0, 1, 2. The sort is stable, so within one rank the natural order is kept
		// and then reversed by the backward walk.
		Collections.sort(lstConstraintBean,new Comparator<ConstraintBean>() {
			public int compare(ConstraintBean o1, ConstraintBean o2) {
				if (o1.getConstraintType() > o2.getConstraintType()){
					return -1;
				} else if (o1.getConstraintType() == o2.getConstraintType()){
					return 0;
				} else 
					return 1;
			}
		});
		
		for(int i=(lstConstraintBean.size()-1); i>=0; i--){
			alterStatement =  ("ALTER TABLE ") + lstConstraintBean.get(i).getConstraintOwner() + "."+StringUtil.surroundWith(lstConstraintBean.get(i).getConstraintTableName(), "\"") + (" ENABLE CONSTRAINT ") + lstConstraintBean.get(i).getConstraintName() ;
			fosEnableCons.write(alterStatement.getBytes());
		}
		fosEnableCons.flush();
		fosDisableCons.flush();
	}
	
	/**
	 * Finds enabled constraints whose R_CONSTRAINT_NAME and R_OWNER point at the given constraint
	 * and recurses into each one before adding it, so deeper referencers land in the list first.
	 * The recursion runs even for children already in the set; only the add is guarded. Each level
	 * opens and closes its own statement and returns the list it was given.
	 */
	public List<ConstraintBean> getChildConstraints(Connection conn, String constraintName, String owner,List<ConstraintBean> lstAllConstraintBeanOfTable, Set<String> constraints) throws SQLException {
		final String SQL = "SELECT OWNER, TABLE_NAME , CONSTRAINT_NAME,CONSTRAINT_TYPE   FROM "
							+ "ALL_CONSTRAINTS WHERE R_CONSTRAINT_NAME = ? AND R_OWNER = ? AND STATUS = 'ENABLED'";
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			
			pstmt = conn.prepareStatement( SQL);
			pstmt.setString(1, constraintName);
			pstmt.setString(2,owner);
						
			ConstraintBean cb = null;
			
			rs = pstmt.executeQuery();
			
			while(rs.next()) {
				cb = new ConstraintBean();
				cb.setConstraintName(rs.getString("CONSTRAINT_NAME"));
				cb.setConstraintTableName(rs.getString("TABLE_NAME"));
				cb.setConstraintOwner(rs.getString("OWNER"));
				
				String constType =rs.getString("CONSTRAINT_TYPE");
				if( constType.equalsIgnoreCase("P") || constType.equalsIgnoreCase("C") ) {
					cb.setConstraintType(0);
				} else if(constType.equalsIgnoreCase("U")){
					cb.setConstraintType(1);
				} else if(constType.equalsIgnoreCase("R")){
					cb.setConstraintType(2);
				}
				
				getChildConstraints(conn, cb.getConstraintName(), cb.getConstraintOwner(),lstAllConstraintBeanOfTable,constraints);
				
				if(constraints.add(cb.getConstraintName()))
				{
					lstAllConstraintBeanOfTable.add(cb);
				}
			}
			return lstAllConstraintBeanOfTable;
		}
		finally
		{
			try
			{
				if(pstmt != null)
				{
					pstmt.close();
				}
			}
			catch(Exception e){}
			try
			{
				if(rs!= null)
				{
					rs.close();
				}
			}
			catch(Exception e){}
		}
	}
	
	@Override
	public List<String> generateScriptForConstraints(
			List<String> tables, String schemaName,Connection conn,String constraintFileName) throws Exception {
		// A new set on each call, so duplicate suppression spans only the tables of this call.
		Set<String> constraints = new HashSet<String>();

		return this.generateScriptsToEnableDisableConstraints(
				conn, constraints, tables, schemaName, constraintFileName);
	}

	@Override
	public List<String> generateScriptForTriggers(
			List<String> tables, Connection conn, String owner) throws Exception{
		return this.generateScriptsToEnableDisableTriggers(conn,owner, tables);
	}
	
	/**
	 * Returns one IndexBean per NORMAL index on each table, each carrying its column names in
	 * position order. An empty schemaName selects queryIndexesOwner, which has no owner filter,
	 * and binds only the table name.
	 */
	@Override
	public List<IndexBean> getIndexDetailsForTables(Connection conn,String schemaName, List<String> lstTableNames)
			throws SQLException {
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmtIndexCols = null;
		ResultSet rsIndexCols = null;
		String queryIndexes = " SELECT OWNER, INDEX_NAME, INDEX_TYPE, UNIQUENESS"
							+ " FROM ALL_INDEXES"
							+ " WHERE INDEX_TYPE = 'NORMAL' AND TABLE_NAME = ? AND TABLE_OWNER = ? ";
		
		String queryIndexesOwner = " SELECT OWNER, INDEX_NAME, INDEX_TYPE, UNIQUENESS"
				+ " FROM ALL_INDEXES"
				+ " WHERE INDEX_TYPE = 'NORMAL' AND TABLE_NAME = ? ";
		String queryColumns = " SELECT DISTINCT COLUMN_POSITION, COLUMN_NAME"
							+ " FROM ALL_IND_COLUMNS"
							+ " WHERE INDEX_NAME = ? AND TABLE_NAME = ? AND INDEX_OWNER = ? "
							+ " ORDER BY COLUMN_POSITION ASC ";
		
		String columnName = "";
		List<IndexBean> indexes = new ArrayList<IndexBean>();
		List<String> indexColumns = new ArrayList<String>();
		
		try
		{
			
			if(!"".equalsIgnoreCase(schemaName))
			{
				pstmt = conn.prepareStatement(queryIndexes);
			}
			else
			{
				pstmt = conn.prepareStatement(queryIndexesOwner);
			}
			for(String tableName : lstTableNames)
			{
				try
				{
					rs = null;
					
					pstmt.setString(1, tableName);
					
					if(!"".equalsIgnoreCase(schemaName))
					{
						pstmt.setString(2, schemaName);
					}
					
					rs = pstmt.executeQuery();
					
					while(rs.next())
					{
						IndexBean index = new IndexBean();
						index.setIndexName(rs.getString("INDEX_NAME"));
						index.setIndexType(rs.getString("INDEX_TYPE"));
						index.setUniqueRule(rs.getString("UNIQUENESS"));
						index.setOwner(rs.getString("OWNER"));
						index.setTableName(tableName);
						
						try
						{
							// Each index gets a new column list and its own statement, and closing
							// that statement in the inner finally also closes its result set.
							indexColumns = new ArrayList<String>();
							pstmtIndexCols = conn.prepareStatement(queryColumns);
							pstmtIndexCols.setString(1,index.getIndexName());
							// Matching on index name, table and index owner keeps same-named
							// indexes of other owners out, and ORDER BY COLUMN_POSITION keeps the
							// key order.
							pstmtIndexCols.setString(2,tableName);
							pstmtIndexCols.setString(3,index.getOwner());
							rsIndexCols = pstmtIndexCols.executeQuery();
							while(rsIndexCols.next())
							{
								columnName = rsIndexCols.getString("COLUMN_NAME");
								indexColumns.add(columnName);
							}
							index.setIndexColumns(indexColumns);
						}
						finally
						{
							try
							{
								if(pstmtIndexCols != null)
								{
									pstmtIndexCols.close();
								}
							}
							catch(SQLException e)
							{
							}
						}
						indexes.add(index);
					}
				}
				catch(SQLException sqlEx)
				{
					// a failing table stops the listing once its result set is released
					try
					{
						if(rs!=null)
						{
							rs.close();
						}
					}
					catch(SQLException e){}
					throw sqlEx;
				}
			}
			
			return indexes;
			
		}
		finally
		{
			try
			{
				if( pstmt != null)
				{
					pstmt.close();
				}
			}
			catch(SQLException e){}
		}
	}
	
	/**
	 * Builds a CREATE [UNIQUE] INDEX statement and qualifies both index and table with schemaName
	 * when it is not null. Example: a UNIQUE index IX in schema S with columns A and B gives "
	 * CREATE  UNIQUE  INDEX S.IX ON S." plus the table name passed through
	 * StringUtil.surroundWith, then " ( "A","B" ) ".
	 */
	@Override
	public String getCreateIndexScript(IndexBean indexBean, String schemaName) {
		StringBuffer createIndexBfr = new StringBuffer();
		createIndexBfr.append(" CREATE ");
		
		if("UNIQUE".equalsIgnoreCase(indexBean.getUniqueRule())) 
		{
			createIndexBfr.append(" UNIQUE ");
		}
		createIndexBfr.append(" INDEX ");
		
		if(schemaName!= null)
		{
			createIndexBfr.append(schemaName);
			createIndexBfr.append(".");
		}
		createIndexBfr.append(indexBean.getIndexName());
		
		createIndexBfr.append(" ON ");
		
		if(schemaName!= null)
		{
			createIndexBfr.append(schemaName);
			createIndexBfr.append(".");
		}
		
		createIndexBfr.append(StringUtil.surroundWith(indexBean.getTableName(), "\""));
		createIndexBfr.append(" ( ");
		
		for (String columnName : indexBean.getIndexColumns()) 
		{
			createIndexBfr.append("\""+columnName);
			createIndexBfr.append("\""+",");
		}
		
		// Cuts at the last comma to drop the trailing separator. With no columns there is no
		// comma, lastIndexOf returns -1, and substring throws StringIndexOutOfBoundsException.
		String createIndexScript = createIndexBfr.substring(0, createIndexBfr.lastIndexOf(","));
		
		createIndexScript = createIndexScript + " ) ";
		
		return createIndexScript;
	}

}
