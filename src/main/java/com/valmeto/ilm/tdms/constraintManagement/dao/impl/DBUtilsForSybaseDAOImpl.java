/*
 * Generates Sybase foreign key and index DDL by reading the system catalog tables (sysreferences,
 * sysobjects, syscolumns, sysindexes, syssegments) through a connection the caller supplies and
 * never closes. generateScriptForConstraints gathers foreign keys that point from or to the listed
 * tables. It then hands them to generateScriptsToEnableDisableConstraintsAndWriteToFile, which
 * writes DROP and ADD statements to two files and resolves column pairs through
 * getColumnsForConstraint. getIndexDetailsForTables issues a use statement and then calls
 * getIndexDetailsForTable once per table to build IndexBeans. getCreateIndexScript and
 * getDropIndexScript turn those beans into statement text.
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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBUtilsForSybaseDAOImpl extends DBUtilsDAOImpl {
	/**
	 * The first two %d pick the key slot and the third is the constraint id; for slot i=0 the
	 * query joins fokey1 and refkey1.
	 */
	private static String FETCH_REF_TABLE_COL_SYBASE="select col.name as columnname, refcol.name as refcolumnname "+
													 "from sysreferences r inner join syscolumns col on r.tableid = col.id and r.fokey%d = col.colid "+
													 "inner join syscolumns refcol on r.reftabid = refcol.id and r.refkey%d = refcol.colid where constrid=%d";
	
	/**
	 * Resolves a constraint name with object_id and returns its id and its number of key columns.
	 */
	private static String FETCH_REF_SYBASE="select r.constrid, r.keycnt from sysreferences r where r.constrid = object_id(?)";
	
	@Override
	public List<String> generateScriptForConstraints(List<String> tables,String schemaName, Connection conn, String constraintFileName)
			throws Exception {
		// First pass finds constraints where the listed table is the referencing table; table_name
		// here is the referenced table.
		String sql = "select distinct o2.name table_name, o1.name constraint_name "+
					 "from sysobjects o1, sysobjects o2, sysreferences r "+
					 "where o1.id = r.constrid and o2.id = r.reftabid and o1.type = 'RI' and r.tableid=object_id(?)";
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<ConstraintBean> lstConstraintBean = null;
		long timestamp = Calendar.getInstance().getTimeInMillis();
		List<String> fileNames = new ArrayList<String>();
		
		String enableConstraintsFile = "enable_" + constraintFileName;
		String disableConstraintsFile = "disable_" + constraintFileName;
		FileOutputStream fosEnableCons = null;
		FileOutputStream fosDisableCons = null;
		
		try {
			fosEnableCons = createFileOutputStream(enableConstraintsFile);
			fosDisableCons = createFileOutputStream(disableConstraintsFile);
			lstConstraintBean = new ArrayList<ConstraintBean>();
			pstmt = conn.prepareStatement(sql);
			
			for (String tableName : tables) {
				String tName = tableName;
				// A null or whitespace-only schema leaves the bare table name for object_id;
				// otherwise "s" and "T" become "s.T".
				if(schemaName != null && !schemaName.trim().isEmpty()){
					tName = schemaName + "." + tableName;
				}
				pstmt.setString(1, tName);
				ConstraintBean cb = null;

				String constraintName = "";
				rs = pstmt.executeQuery();
				while (rs.next()) {
					cb = new ConstraintBean();
					String refTableName = rs.getString(1);
					constraintName = rs.getString(2);
					cb.setConstraintName(constraintName);
					// The bean stores the referencing table as the constraint table and the
					// referenced table in rConstaintName; the owner is schemaName even when it is
					// null.
					cb.setConstraintTableName(tableName);
					cb.setConstraintOwner(schemaName);
					cb.setrConstaintName(refTableName);
					cb.setConstraintType(2);
					// Deduplication relies on ConstraintBean.equals, because a constraint between
					// two listed tables is found again in the second pass.
					if (!containsConstraint(cb, lstConstraintBean)) {
						lstConstraintBean.add(cb);
					}

				}
				

			}
			
			// Second pass reverses the direction, so foreign keys in other tables that point at a
			// listed table are also collected; table_name is now the referencing table.
			sql = "select distinct o2.name table_name, o1.name constraint_name "+
				  "from sysobjects o1, sysobjects o2, sysreferences r "+
				  "where o1.id = r.constrid and o2.id = r.tableid and o1.type = 'RI' and r.reftabid=object_id(?)";
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			for (String refTableName : tables) {
				String tName = refTableName;
				if(schemaName != null && !schemaName.trim().isEmpty()){
					tName = schemaName + "." + refTableName;
				}
				pstmt.setString(1, tName);
				ConstraintBean cb = null;

				String constraintName = "";
				rs = pstmt.executeQuery();
				while (rs.next()) {
					cb = new ConstraintBean();
					String tableName = rs.getString(1);
					constraintName = rs.getString(2);
					cb.setConstraintName(constraintName);
					cb.setConstraintTableName(tableName);
					cb.setConstraintOwner(schemaName);
					// The listed table goes in unqualified as the referenced table, matching the
					// first pass.
					cb.setrConstaintName(refTableName);
					cb.setConstraintType(2);
					if (!containsConstraint(cb, lstConstraintBean)) {
						lstConstraintBean.add(cb);
					}

				}
				

			}
			
			
			// The two file names are added only after both scripts are written; any exception
			// skips them and propagates once the finally block has run.
			generateScriptsToEnableDisableConstraintsAndWriteToFile(lstConstraintBean, fosEnableCons, fosDisableCons, conn);
			fileNames.add(enableConstraintsFile);
			fileNames.add(disableConstraintsFile);
			
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {

			}
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {

			}
			
			
			try {
				// If opening failed, the stream is still null and the resulting
				// NullPointerException is absorbed by the empty catch.
				fosEnableCons.close();
			} catch (Exception e) {
				
			}
			
			try {
				fosDisableCons.close();
			} catch (Exception e) {
				
			}
		}

		return fileNames;
	}
	
	/**
	 * Linear scan, so building the list is quadratic in the number of constraints.
	 */
	private boolean containsConstraint(ConstraintBean cb,
			List<ConstraintBean> lstConstraintBeans) {
		for (ConstraintBean constraintBean : lstConstraintBeans) {
			if (constraintBean.equals(cb)) {
				return true;
			}
		}

		return false;
	}
	
	
	
	
	
	/**
	 * Writes each statement with getBytes in the platform default charset and flushes both streams
	 * but does not close them; the caller owns them.
	 */
	public void generateScriptsToEnableDisableConstraintsAndWriteToFile(List<ConstraintBean> lstConstraintBean,
			FileOutputStream fosEnableCons, FileOutputStream fosDisableCons, Connection conn)
			throws Exception {

		String alterStatement = "";
		// The natural ordering of ConstraintBean decides the order of the DROP statements.
		Collections.sort(lstConstraintBean);
		for (int i = 0; i < lstConstraintBean.size(); i++) {
			String owner = lstConstraintBean.get(i).getConstraintOwner();
			// Only the DROP statement is prefixed with the owner; the ADD statement below uses the
			// bare table name.
			alterStatement = "ALTER TABLE " + (owner != null && !owner.trim().isEmpty() ? owner + "." : "")
					+ lstConstraintBean.get(i).getConstraintTableName() + " DROP CONSTRAINT " + '"'
					+ lstConstraintBean.get(i).getConstraintName() + '"';
			fosDisableCons.write(alterStatement.getBytes());
			
		}
		
		
		
		
		// Orders by constraint type, highest first; Collections.sort is stable, so beans of equal
		// type keep the order of the first sort, and for the type 2 beans built above the order is
		// unchanged.
		Collections.sort(lstConstraintBean,new Comparator<ConstraintBean>() {
			
			public int compare(ConstraintBean o1, ConstraintBean o2) {
				if(o1.getConstraintType()>o2.getConstraintType()){
					return -1;
				}else if(o1.getConstraintType()==o2.getConstraintType()){
					return 0;
				}else{
					return 1;
				}
				
			}
		});
		
		// Walking backwards emits ADD statements in ascending type order and, within one type, in
		// the reverse of the drop order.
		for (int i = lstConstraintBean.size() - 1; i >= 0; i--) {
			
			
			// Costs one catalog lookup plus one query per key column for every constraint.
			Map<String, String> columnsForConstraint = getColumnsForConstraint(lstConstraintBean.get(i).getConstraintName(), conn);
			// keySet and values iterate the same HashMap in the same order, so each referencing
			// column lines up with its referenced column in the two lists.
			alterStatement = "ALTER TABLE " + lstConstraintBean.get(i).getConstraintTableName() + " ADD CONSTRAINT " + '"'
					+ lstConstraintBean.get(i).getConstraintName() + '"' + " FOREIGN KEY " + "("
					+ StringUtil.getCommaSeparatedString(columnsForConstraint.keySet()) + ")" + " REFERENCES "
					+ lstConstraintBean.get(i).getrConstaintName() + "("
					+ StringUtil.getCommaSeparatedString(columnsForConstraint.values()) + ")";

			fosEnableCons.write(alterStatement.getBytes());
			
		}

		fosEnableCons.flush();
		fosDisableCons.flush();

	}
	
	/**
	 * Works in two steps: it reads the constraint id and key count, then issues one query per key
	 * slot. With keycnt 2 it queries fokey1/refkey1 and then fokey2/refkey2. The map is keyed by
	 * referencing column name. An unknown name leaves count at 0 and returns an empty map. A
	 * SQLException is printed and rethrown as a RuntimeException.
	 */
	private Map<String,String> getColumnsForConstraint(String constraintName,Connection conn){
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Map<String,String> fkPairs = new HashMap<String,String>();
		try{
			
			int constrId = 0;
			int count = 0;
		
			
			
			pstmt = conn.prepareStatement(FETCH_REF_SYBASE);
			pstmt.setString(1,constraintName);
			rs = pstmt.executeQuery();
			// If several rows come back, the last one wins.
			while(rs.next()){
				constrId = rs.getInt(1);
				count = rs.getInt(2);
			}
			
				
			for(int i=0;i<count;i++){
				// The values are integers put in by String.format rather than bound parameters.
				String sql = String.format(FETCH_REF_TABLE_COL_SYBASE,(i+1),(i+1),constrId);
				Statement stmt = conn.createStatement();
				try {
					rs = stmt.executeQuery(sql);
					while(rs.next()){
						fkPairs.put(rs.getString(1), rs.getString(2));
					}
				} finally {
					stmt.close();
				}
			}
			
		
			
		}catch(SQLException e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {

			}
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {

			}
			
		}
		
		
		return fkPairs;
		
	}
	

	

	
	/**
	 * Returns an empty list for a null or empty table name. Each masked status column is nonzero
	 * when that bit of i.status is set, so every flag becomes a boolean by comparing it with 0.
	 * Column names come from index_col on the owner-qualified name.
	 */
	public List<IndexBean> getIndexDetailsForTable(Connection conn, String owner, String tableName) throws SQLException {
		List<IndexBean> tableindexes = new ArrayList<IndexBean>();
		String sql = null;
		PreparedStatement pstmt = null;
		if (tableName != null && !tableName.isEmpty()) {
			try {
				
				sql = "select i.name,i.id, i.indid, i.keycnt, i.maxrowsperpage, 1 & i.status as 'ignoredupkeys',2 & i.status as 'isunique', 4 & i.status as 'ignoreduprows', 64 & i.status as 'statistics', 2048 & i.status as 'primarykey', 4096 & i.status as 'uniquekey',s.name as segmentname from sysindexes i inner join syssegments s on i.segment = s.segment where i.id = object_id(?)";
				String tName = tableName;
				if(owner != null && !owner.trim().isEmpty()){
					tName = owner + "." + tableName;
				}
				pstmt = conn.prepareStatement(sql);
				
				pstmt.setString(1,tName);
				
				pstmt.execute();
				
				
				IndexBean index = null;
				ResultSet rs = pstmt.getResultSet();

				while (rs != null && rs.next()) {
					
					index = new IndexBean();
					
					String indexName = rs.getString(1);
					int tableId = rs.getInt(2);
					int indid = rs.getInt(3);
					int keycnt = rs.getInt(4);
					int maxRowsPerPage = rs.getInt(5);
					int ignoredupkeys = rs.getInt(6);
					int isUnique = rs.getInt(7);
					int ignoreduprows = rs.getInt(8);
					int statistics = rs.getInt(9);
					int primarykey = rs.getInt(10);
					int uniquekey = rs.getInt(11);
					String segmentName = rs.getString(12);
					
					index.setIndexName(indexName);
					index.setTableName(tableName);
					index.setOwner(owner);
					index.setSegmentName(segmentName);
					index.setMaxRowsPerPage(maxRowsPerPage);
					index.setUnique(isUnique != 0);
					index.setIgnoreDuplicateKeys(ignoredupkeys != 0);
					index.setIgnoreDuplicateRows(ignoreduprows != 0);
					
					
					// Rows with indid 0 or 255 are dropped before their columns are fetched; only
					// indid 1 is marked clustered.
					if(indid == 0 || indid == 255){
						continue;
					}else if(indid == 1){
						index.setClustered(true);
					}else{
						index.setClustered(false);
					}
					
					
					
					// object name, index id, key position
					String columnSql = "SELECT index_col(?, ?, ?)";
					PreparedStatement stmt = null;
					List<String> indexColumns = new ArrayList<String>();
					try{
						
						stmt = conn.prepareStatement(columnSql);
						// One index_col query per key position from 1 to keycnt; null results are
						// skipped, so the list can be shorter than keycnt.
						for(int i=1;i<=keycnt;i++){
							stmt.setString(1, tName);
							stmt.setInt(2, indid);
							stmt.setInt(3, i);
							ResultSet colRs = stmt.executeQuery();
							if(colRs != null && colRs.next()){
								if(colRs.getString(1) != null){
									indexColumns.add(colRs.getString(1));
								}
							}
						}
						
						index.setIndexColumns(indexColumns);
						tableindexes.add(index);
					}finally{
						try {
							if (stmt != null) {
								stmt.close();
							}
						} catch (Exception e) {

						}
					}
					

				}
			} catch (Exception e) {
				// A SQLException stops the listing. Any other exception returns the partial list.
				if (e instanceof SQLException) {
					// Only SQLException escapes; the outer finally still closes the statement.
					throw (SQLException) e;
				}

			}finally{
				try {
					if (pstmt != null) {
						pstmt.close();
					}
				} catch (SQLException e) {
					
				}
			}
		}

		return tableindexes;
	}
	

	
	/**
	 * owner must not be null because contains is called on it. For "db.dbo" the text before the
	 * first dot gives "use db", and an owner without a dot is used whole. The full owner is still
	 * passed to each table lookup, so names like "db.dbo.T" reach object_id. The use leaves the
	 * connection switched to that database.
	 */
	@Override
	public List<IndexBean> getIndexDetailsForTables(Connection conn, String owner, List<String> lstTableNames) throws SQLException {
		String sql = null;
		List<IndexBean> indexes =  new ArrayList<IndexBean>();
		List<IndexBean> tableIndexes =  new ArrayList<IndexBean>();
		
		if(owner.contains(".")){
			sql = "use " + owner.substring(0, owner.indexOf("."));
		}else{
			sql = "use " + owner;
		}
		
		
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.execute();
			
			for (String tableName : lstTableNames) {
				tableIndexes = getIndexDetailsForTable(conn, owner, tableName);
				
				if(tableIndexes != null && tableIndexes.size()>0){
					indexes.addAll(tableIndexes);
				}
				
			}
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				
			}
		}
		return indexes;
		}

	
	/**
	 * Builds CREATE [UNIQUE] [CLUSTERED] INDEX name ON schema."table" followed by the quoted
	 * column list. For columns A and B the list reads ( "A","B" ) once the trailing comma is cut
	 * at lastIndexOf. With no columns, lastIndexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	@Override
	public String getCreateIndexScript(IndexBean indexBean, String schemaName) {
		StringBuffer createIndexBfr = new StringBuffer();
		createIndexBfr.append(" CREATE ");

		// check for unique
		if (indexBean.isUnique()) {
			createIndexBfr.append(" UNIQUE ");
		}
		
		//check for clustered
		if(indexBean.isClustered()){
			createIndexBfr.append(" CLUSTERED ");
		}

		createIndexBfr.append(" INDEX ");
		createIndexBfr.append(indexBean.getIndexName());
		createIndexBfr.append(" ON ");
		if(schemaName != null && !schemaName.isEmpty()){
			createIndexBfr.append(schemaName);
			createIndexBfr.append(".");
		}
		createIndexBfr.append(StringUtil.surroundWith(indexBean.getTableName(), "\""));
		createIndexBfr.append(" ( ");
		for (String columnName : indexBean.getIndexColumns()) {
			createIndexBfr.append("\"" + columnName);
			createIndexBfr.append("\",");
		}

		String createIndexScript = createIndexBfr.substring(0, createIndexBfr.lastIndexOf(","));
		createIndexScript = createIndexScript + " )";

		// Each duplicate option gets its own WITH clause, so both can be appended.
		if (indexBean.isIgnoreDuplicateKeys()) {
			createIndexScript = createIndexScript + " WITH IGNORE_DUP_KEY ";
		}

		if (indexBean.isIgnoreDuplicateRows()) {
			createIndexScript = createIndexScript + " WITH IGNORE_DUP_ROW ";
		}

		// The segment name is placed in single quotes after ON.
		if (indexBean.getSegmentName() != null && !indexBean.getSegmentName().isEmpty()) {
			createIndexScript = createIndexScript + " ON '" + indexBean.getSegmentName() + "' ";
		}

		return createIndexScript;

	}

	/**
	 * schemaName is ignored; the result has the form "DROP INDEX T.ix1", using the bean's table
	 * and index names.
	 */
	@Override
	public String getDropIndexScript(IndexBean indexBean, String schemaName) {
		String dropIndexStmt = "";
		dropIndexStmt = "DROP INDEX " + indexBean.getTableName() + "." + indexBean.getIndexName();
		return dropIndexStmt;
	}
	
}
