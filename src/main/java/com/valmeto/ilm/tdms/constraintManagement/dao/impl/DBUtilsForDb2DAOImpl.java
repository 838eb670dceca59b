/*
 * Generates DB2 scripts that stop and restart enforcement of foreign keys and check constraints
 * for a set of tables, and reads index definitions so the indexes can be dropped and recreated.
 * Constraints from two catalog queries are gathered into one shared list and sorted. The disable
 * file is written in that order and the enable file in reverse. getIndexDetailsForTables fills
 * IndexBeans with their ordered columns, which the two script methods turn into DDL.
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
import java.util.Collections;
import java.util.List;

/**
 * DB2 (LUW) implementation, written like the Oracle one over the SYSCAT catalog views. Foreign
 * keys and check constraints are switched with ALTER ... NOT ENFORCED / ENFORCED; DB2 cannot stop
 * enforcing a primary or unique key, so those stay as they are. Indexes that DB2 requires for a
 * primary or unique key are left alone too.
 */
public class DBUtilsForDb2DAOImpl extends DBUtilsDAOImpl
{
	// Enforced foreign keys (F) and check constraints (K) declared on the table.
	private static final String SQL_TABLE_CONSTRAINTS = "SELECT CONSTNAME, TABNAME, TABSCHEMA, TYPE FROM SYSCAT.TABCONST"
			+ " WHERE TABNAME = ? AND TABSCHEMA = ? AND ENFORCED = 'Y' AND TYPE IN ('F', 'K')";

	// Enforced foreign keys of other tables that reference the table.
	private static final String SQL_CHILD_CONSTRAINTS = "SELECT C.CONSTNAME, C.TABNAME, C.TABSCHEMA, C.TYPE"
			+ " FROM SYSCAT.REFERENCES R INNER JOIN SYSCAT.TABCONST C"
			+ " ON C.CONSTNAME = R.CONSTNAME AND C.TABSCHEMA = R.TABSCHEMA AND C.TABNAME = R.TABNAME"
			+ " WHERE R.REFTABNAME = ? AND R.REFTABSCHEMA = ? AND C.ENFORCED = 'Y'";

	/**
	 * Used when no schema is given. SYSIBM.SYSDUMMY1 has exactly one row, so the query yields the
	 * connection's current schema once.
	 */
	private static final String SQL_CURRENT_SCHEMA = "SELECT CURRENT SCHEMA FROM SYSIBM.SYSDUMMY1";

	// Regular and clustering indexes that no primary or unique key depends on.
	private static final String SQL_INDEXES = "SELECT INDSCHEMA, INDNAME, UNIQUERULE, INDEXTYPE FROM SYSCAT.INDEXES"
			+ " WHERE TABNAME = ? AND TABSCHEMA = ? AND UNIQUERULE <> 'P' AND SYSTEM_REQUIRED = 0"
			+ " AND INDEXTYPE IN ('REG', 'CLUS')";

	/**
	 * Ordered by COLSEQ so the recreated index lists its key columns in the original order.
	 */
	private static final String SQL_INDEX_COLUMNS = "SELECT COLNAME FROM SYSCAT.INDEXCOLUSE"
			+ " WHERE INDSCHEMA = ? AND INDNAME = ? ORDER BY COLSEQ";

	/**
	 * Returns the two script names, enable file first, each made by prefixing constraintFileName:
	 * for "cons.sql" they are "enable_cons.sql" and "disable_cons.sql". A failure anywhere
	 * propagates after both streams are closed, and then no list is returned.
	 */
	@Override
	public List<String> generateScriptForConstraints(List<String> tables, String schemaName, Connection conn,
			String constraintFileName) throws Exception
	{
		String owner = getSchema(conn, schemaName);
		List<ConstraintBean> lstConstraintBean = new ArrayList<ConstraintBean>();
		List<String> fileNames = new ArrayList<String>();
		String enableConstraintsFile = "enable_" + constraintFileName;
		String disableConstraintsFile = "disable_" + constraintFileName;
		FileOutputStream fosEnableCons = null;
		FileOutputStream fosDisableCons = null;
		try
		{
			// If creating either stream throws, the finally block calls close on a null reference.
			// The empty handler catches the resulting NullPointerException, and the original
			// exception still propagates.
			fosEnableCons = createFileOutputStream(enableConstraintsFile);
			fosDisableCons = createFileOutputStream(disableConstraintsFile);
			// Both queries add to one shared list, so a constraint met again for a later table, or
			// from the child side, is not listed twice.
			for (String tableName : tables)
			{
				addConstraints(conn, SQL_TABLE_CONSTRAINTS, tableName, owner, lstConstraintBean);
				addConstraints(conn, SQL_CHILD_CONSTRAINTS, tableName, owner, lstConstraintBean);
			}

			// Foreign keys (2) are released before check constraints (0) and enforced after them.
			Collections.sort(lstConstraintBean);
			for (ConstraintBean cb : lstConstraintBean)
			{
				fosDisableCons.write(getAlterConstraintStatement(cb, " NOT ENFORCED").getBytes());
			}
			// Walking the list from its last index down to 0 makes the enable script mirror the
			// disable script, statement by statement.
			for (int i = lstConstraintBean.size() - 1; i >= 0; i--)
			{
				fosEnableCons.write(getAlterConstraintStatement(lstConstraintBean.get(i), " ENFORCED").getBytes());
			}
			fosEnableCons.flush();
			fosDisableCons.flush();
			fileNames.add(enableConstraintsFile);
			fileNames.add(disableConstraintsFile);
		}
		finally
		{
			try
			{
				fosEnableCons.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				fosDisableCons.close();
			}
			catch (Exception e)
			{
			}
		}
		return fileNames;
	}

	/**
	 * Runs one of the two constraint queries for a single table, binding the table name first and
	 * the schema second, as both queries expect. The table name is bound exactly as given, so it
	 * must match the catalog's spelling and case.
	 */
	private void addConstraints(Connection conn, String sql, String tableName, String owner,
			List<ConstraintBean> lstConstraintBean) throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tableName);
			pstmt.setString(2, owner);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				ConstraintBean cb = new ConstraintBean();
				cb.setConstraintName(rs.getString("CONSTNAME").trim());
				cb.setConstraintTableName(rs.getString("TABNAME").trim());
				cb.setConstraintOwner(rs.getString("TABSCHEMA").trim());
				// Type F becomes 2 and any other type becomes 0, which for the table query can
				// only be K.
				cb.setConstraintType("F".equalsIgnoreCase(rs.getString("TYPE").trim()) ? 2 : 0);
				// A foreign key between two listed tables is found from both sides; it is kept once.
				if (!lstConstraintBean.contains(cb))
				{
					lstConstraintBean.add(cb);
				}
			}
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
			}
			catch (Exception e)
			{
			}
			try
			{
				if (pstmt != null)
				{
					pstmt.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * For a foreign key FK1 on SALES.ORDERS with enforcement " NOT ENFORCED", this gives ALTER
	 * TABLE "SALES"."ORDERS" ALTER FOREIGN KEY "FK1" NOT ENFORCED; any type other than 2 uses
	 * ALTER CHECK. The enforcement text must begin with a space, because nothing is inserted
	 * before it.
	 */
	private String getAlterConstraintStatement(ConstraintBean cb, String enforcement)
	{
		String kind = cb.getConstraintType() == 2 ? " ALTER FOREIGN KEY " : " ALTER CHECK ";
		return "ALTER TABLE " + StringUtil.surroundWith(cb.getConstraintOwner(), "\"") + "."
				+ StringUtil.surroundWith(cb.getConstraintTableName(), "\"") + kind
				+ StringUtil.surroundWith(cb.getConstraintName(), "\"") + enforcement;
	}

	/**
	 * The owner in upper case, as DB2 keeps unquoted schema names; a blank owner means the
	 * connection's current schema.
	 */
	private String getSchema(Connection conn, String schemaName) throws SQLException
	{
		// A schema of "  sales " becomes "SALES"; null, empty or all-blank input falls through to
		// the catalog query.
		if (schemaName != null && !schemaName.trim().isEmpty())
		{
			return schemaName.trim().toUpperCase();
		}
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = conn.prepareStatement(SQL_CURRENT_SCHEMA);
			rs = pstmt.executeQuery();
			// Returns null only if the query yields no row; the name is trimmed like the other
			// catalog values.
			return rs.next() ? rs.getString(1).trim() : null;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
			}
			catch (Exception e)
			{
			}
			try
			{
				if (pstmt != null)
				{
					pstmt.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Works in two passes over two statements that are each prepared once. The first pass collects
	 * every qualifying index of each table, and the second fetches each index's columns. Each bean
	 * stores the table name exactly as the caller passed it.
	 */
	@Override
	public List<IndexBean> getIndexDetailsForTables(Connection conn, String schemaName, List<String> lstTableNames)
			throws SQLException
	{
		String owner = getSchema(conn, schemaName);
		List<IndexBean> indexes = new ArrayList<IndexBean>();
		PreparedStatement pstmt = null;
		PreparedStatement pstmtIndexCols = null;
		ResultSet rs = null;
		ResultSet rsIndexCols = null;
		try
		{
			pstmt = conn.prepareStatement(SQL_INDEXES);
			pstmtIndexCols = conn.prepareStatement(SQL_INDEX_COLUMNS);
			for (String tableName : lstTableNames)
			{
				pstmt.setString(1, tableName);
				pstmt.setString(2, owner);
				rs = pstmt.executeQuery();
				while (rs.next())
				{
					IndexBean index = new IndexBean();
					index.setOwner(rs.getString("INDSCHEMA").trim());
					index.setIndexName(rs.getString("INDNAME").trim());
					// The raw rule is kept. Since the query excludes P rows, it is U for unique or
					// D for duplicates allowed, and getCreateIndexScript adds UNIQUE only for U.
					index.setUniqueRule(rs.getString("UNIQUERULE").trim());
					index.setIndexType(rs.getString("INDEXTYPE").trim());
					// CLUS sets the clustered flag, which later adds CLUSTER to the create script;
					// REG leaves it false.
					index.setClustered("CLUS".equals(rs.getString("INDEXTYPE").trim()));
					index.setTableName(tableName);
					indexes.add(index);
				}
				rs.close();
			}
			for (IndexBean index : indexes)
			{
				List<String> indexColumns = new ArrayList<String>();
				pstmtIndexCols.setString(1, index.getOwner());
				pstmtIndexCols.setString(2, index.getIndexName());
				rsIndexCols = pstmtIndexCols.executeQuery();
				while (rsIndexCols.next())
				{
					indexColumns.add(rsIndexCols.getString("COLNAME").trim());
				}
				rsIndexCols.close();
				index.setIndexColumns(indexColumns);
			}
			return indexes;
		}
		finally
		{
			try
			{
				if (pstmt != null)
				{
					pstmt.close();
				}
			}
			catch (SQLException e)
			{
			}
			try
			{
				if (pstmtIndexCols != null)
				{
					pstmtIndexCols.close();
				}
			}
			catch (SQLException e)
			{
			}
		}
	}

	/**
	 * DB2 qualifies the index with its own schema (INDSCHEMA), which may differ from the table's:
	 * CREATE [UNIQUE] INDEX "S"."IX" ON "S"."T" ("A", "B") [CLUSTER].
	 */
	@Override
	public String getCreateIndexScript(IndexBean indexBean, String schemaName)
	{
		// Needs a bean filled by getIndexDetailsForTables, because getIndexColumns is iterated
		// without a null check. A uniqueRule of D, or any value other than U in any case, leaves
		// out UNIQUE.
		StringBuffer createIndexBfr = new StringBuffer("CREATE ");
		if ("U".equalsIgnoreCase(indexBean.getUniqueRule()))
		{
			createIndexBfr.append("UNIQUE ");
		}
		createIndexBfr.append("INDEX ");
		createIndexBfr.append(StringUtil.surroundWith(indexBean.getOwner(), "\"")).append(".");
		createIndexBfr.append(StringUtil.surroundWith(indexBean.getIndexName(), "\""));
		createIndexBfr.append(" ON ");
		// With a blank schemaName the table is left unqualified, so DB2 resolves it against the
		// current schema when the script runs; the index itself is always qualified by its stored
		// owner.
		if (schemaName != null && !schemaName.trim().isEmpty())
		{
			createIndexBfr.append(StringUtil.surroundWith(schemaName.trim().toUpperCase(), "\"")).append(".");
		}
		createIndexBfr.append(StringUtil.surroundWith(indexBean.getTableName(), "\""));
		List<String> quotedColumns = new ArrayList<String>();
		for (String columnName : indexBean.getIndexColumns())
		{
			quotedColumns.add(StringUtil.surroundWith(columnName, "\""));
		}
		createIndexBfr.append(" (").append(StringUtil.getCommaSeparatedString(quotedColumns)).append(")");
		if (indexBean.isClustered())
		{
			createIndexBfr.append(" CLUSTER");
		}
		return createIndexBfr.toString();
	}

	@Override
	public String getDropIndexScript(IndexBean indexBean, String schemaName)
	{
		// schemaName is not used, because the bean already holds the index's own schema: owner S
		// and name IX give DROP INDEX "S"."IX".
		return "DROP INDEX " + StringUtil.surroundWith(indexBean.getOwner(), "\"") + "."
				+ StringUtil.surroundWith(indexBean.getIndexName(), "\"");
	}
}
