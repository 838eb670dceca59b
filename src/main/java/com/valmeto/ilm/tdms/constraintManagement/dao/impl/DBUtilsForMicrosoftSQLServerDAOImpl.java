/*
 * Builds SQL Server scripts that drop and re-add the foreign keys touching a set of tables, and
 * reads and scripts those tables' ordinary indexes, all from the sys catalog views.
 * generateScriptForConstraints uses addForeignKeys to gather two kinds of keys into one map keyed
 * by object id: keys declared on each table and keys pointing at it. It then fills each key's
 * column pairs with setForeignKeyColumns before writing the disable and enable files.
 * getIndexDetailsForTables reads index rows first and their key columns second, and the create and
 * drop script methods turn those beans back into statements. Identifiers are bracket-quoted
 * through quote, and getObjectName builds the names handed to OBJECT_ID.
 */
package com.valmeto.ilm.tdms.constraintManagement.dao.impl;

import com.valmeto.ilm.tdms.constraintManagement.bean.IndexBean;
import com.valmeto.ilm.tdms.constraintManagement.util.StringUtil;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SQL Server implementation, written like the Sybase one over the sys catalog views: the foreign
 * keys on the listed tables, and those of other tables that reference them, are dropped and added
 * again (a disabled foreign key would still block TRUNCATE). Only enabled foreign keys are taken.
 * Indexes that back a primary key or unique constraint are left alone.
 */
public class DBUtilsForMicrosoftSQLServerDAOImpl extends DBUtilsDAOImpl
{
	/**
	 * Ends in AND with no predicate, so it is usable only through the two queries below, which
	 * append a filter on the parent or the referenced table.
	 */
	private static final String SQL_FOREIGN_KEYS = "SELECT fk.object_id, fk.name,"
			+ " OBJECT_SCHEMA_NAME(fk.parent_object_id) AS table_schema, OBJECT_NAME(fk.parent_object_id) AS table_name,"
			+ " OBJECT_SCHEMA_NAME(fk.referenced_object_id) AS ref_schema, OBJECT_NAME(fk.referenced_object_id) AS ref_table,"
			+ " fk.delete_referential_action_desc, fk.update_referential_action_desc"
			+ " FROM sys.foreign_keys fk WHERE fk.is_disabled = 0 AND ";

	/**
	 * Keys declared on the given table, where it is the child side.
	 */
	private static final String SQL_FOREIGN_KEYS_OF_TABLE = SQL_FOREIGN_KEYS + "fk.parent_object_id = OBJECT_ID(?)";

	/**
	 * Keys of any table that point at the given table; run for each listed table, this pulls in
	 * keys owned by tables outside the list.
	 */
	private static final String SQL_FOREIGN_KEYS_TO_TABLE = SQL_FOREIGN_KEYS + "fk.referenced_object_id = OBJECT_ID(?)";

	// Column pairs in key order, so the added key lists its columns as they were declared.
	private static final String SQL_FOREIGN_KEY_COLUMNS = "SELECT pc.name AS column_name, rc.name AS ref_column_name"
			+ " FROM sys.foreign_key_columns fkc"
			+ " INNER JOIN sys.columns pc ON pc.object_id = fkc.parent_object_id AND pc.column_id = fkc.parent_column_id"
			+ " INNER JOIN sys.columns rc ON rc.object_id = fkc.referenced_object_id AND rc.column_id = fkc.referenced_column_id"
			+ " WHERE fkc.constraint_object_id = ? ORDER BY fkc.constraint_column_id";

	// Clustered (1) and nonclustered (2) rowstore indexes.
	private static final String SQL_INDEXES = "SELECT i.index_id, i.name, i.is_unique, i.type,"
			+ " OBJECT_SCHEMA_NAME(i.object_id) AS table_schema, OBJECT_NAME(i.object_id) AS table_name"
			+ " FROM sys.indexes i WHERE i.object_id = OBJECT_ID(?) AND i.is_primary_key = 0"
			+ " AND i.is_unique_constraint = 0 AND i.is_hypothetical = 0 AND i.type IN (1, 2)";

	/**
	 * Only key columns, in key order; included columns are filtered out, so a rebuilt index
	 * carries none of them.
	 */
	private static final String SQL_INDEX_COLUMNS = "SELECT c.name FROM sys.index_columns ic"
			+ " INNER JOIN sys.columns c ON c.object_id = ic.object_id AND c.column_id = ic.column_id"
			+ " WHERE ic.object_id = OBJECT_ID(?) AND ic.index_id = ? AND ic.is_included_column = 0"
			+ " ORDER BY ic.key_ordinal";

	/**
	 * Writes two files named by prefixing constraintFileName with enable_ and disable_, and
	 * returns their names in that order; the list is filled only after both files are flushed, and
	 * any failure propagates after the streams are closed.
	 */
	@Override
	public List<String> generateScriptForConstraints(List<String> tables, String schemaName, Connection conn,
			String constraintFileName) throws Exception
	{
		// Keyed by the foreign key's object id, so a key found from both of its tables is scripted
		// once.
		Map<Integer, ForeignKey> foreignKeys = new LinkedHashMap<Integer, ForeignKey>();
		List<String> fileNames = new ArrayList<String>();
		String enableConstraintsFile = "enable_" + constraintFileName;
		String disableConstraintsFile = "disable_" + constraintFileName;
		FileOutputStream fosEnableCons = null;
		FileOutputStream fosDisableCons = null;
		try
		{
			fosEnableCons = createFileOutputStream(enableConstraintsFile);
			fosDisableCons = createFileOutputStream(disableConstraintsFile);
			for (String tableName : tables)
			{
				addForeignKeys(conn, SQL_FOREIGN_KEYS_OF_TABLE, getObjectName(schemaName, tableName), foreignKeys);
				addForeignKeys(conn, SQL_FOREIGN_KEYS_TO_TABLE, getObjectName(schemaName, tableName), foreignKeys);
			}
			List<ForeignKey> lstForeignKey = new ArrayList<ForeignKey>(foreignKeys.values());
			for (ForeignKey foreignKey : lstForeignKey)
			{
				// Columns are loaded here, in the drop pass, because the add pass below reads
				// them.
				setForeignKeyColumns(conn, foreignKey);
				fosDisableCons.write(("ALTER TABLE " + foreignKey.table + " DROP CONSTRAINT " + foreignKey.name)
						.getBytes());
			}
			// Adds are written in the reverse of the drop order, so the last key dropped is the
			// first restored.
			for (int i = lstForeignKey.size() - 1; i >= 0; i--)
			{
				ForeignKey foreignKey = lstForeignKey.get(i);
				fosEnableCons.write(("ALTER TABLE " + foreignKey.table + " ADD CONSTRAINT " + foreignKey.name
						+ " FOREIGN KEY (" + StringUtil.getCommaSeparatedString(foreignKey.columns) + ") REFERENCES "
						+ foreignKey.refTable + " (" + StringUtil.getCommaSeparatedString(foreignKey.refColumns) + ")"
						+ foreignKey.actions).getBytes());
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

	/** A foreign key with its names already quoted for the scripts. */
	private static class ForeignKey
	{
		int objectId;
		String name;
		String table;
		String refTable;
		String actions;
		List<String> columns = new ArrayList<String>();
		List<String> refColumns = new ArrayList<String>();
	}

	/**
	 * Runs one of the two foreign key queries for a quoted object name and adds each row, with
	 * names quoted and the actions text built, to the shared map. A key already present is not
	 * replaced: a key between two listed tables, or a self-reference, comes back from both queries
	 * and is kept as first seen.
	 */
	private void addForeignKeys(Connection conn, String sql, String objectName, Map<Integer, ForeignKey> foreignKeys)
			throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, objectName);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				ForeignKey foreignKey = new ForeignKey();
				foreignKey.objectId = rs.getInt("object_id");
				foreignKey.name = quote(rs.getString("name"));
				foreignKey.table = quote(rs.getString("table_schema")) + "." + quote(rs.getString("table_name"));
				foreignKey.refTable = quote(rs.getString("ref_schema")) + "." + quote(rs.getString("ref_table"));
				// For example, delete CASCADE with update NO_ACTION gives ON DELETE CASCADE,
				// appended after the closing parenthesis of the REFERENCES clause.
				foreignKey.actions = getReferentialAction(" ON DELETE ", rs.getString("delete_referential_action_desc"))
						+ getReferentialAction(" ON UPDATE ", rs.getString("update_referential_action_desc"));
				if (!foreignKeys.containsKey(foreignKey.objectId))
				{
					foreignKeys.put(foreignKey.objectId, foreignKey);
				}
			}
		}
		finally
		{
			closeQuietly(rs, pstmt);
		}
	}

	/**
	 * Parent and referenced names are appended from the same row, so columns and refColumns stay
	 * the same length and aligned by position.
	 */
	private void setForeignKeyColumns(Connection conn, ForeignKey foreignKey) throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = conn.prepareStatement(SQL_FOREIGN_KEY_COLUMNS);
			pstmt.setInt(1, foreignKey.objectId);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				foreignKey.columns.add(quote(rs.getString("column_name")));
				foreignKey.refColumns.add(quote(rs.getString("ref_column_name")));
			}
		}
		finally
		{
			closeQuietly(rs, pstmt);
		}
	}

	/** NO_ACTION is the default and is left out; CASCADE, SET_NULL and SET_DEFAULT are kept. */
	private String getReferentialAction(String clause, String actionDesc)
	{
		if (actionDesc == null || "NO_ACTION".equalsIgnoreCase(actionDesc))
		{
			return "";
		}
		// Underscores become spaces: SET_NULL with clause ON DELETE gives ON DELETE SET NULL; a
		// null description is treated like NO_ACTION.
		return clause + actionDesc.replace('_', ' ');
	}

	/**
	 * Works in two passes: the first collects index rows for every table, the second looks up each
	 * index's key columns. indexIds grows beside indexes, so position i in one matches position i
	 * in the other; the id is not stored on the bean.
	 */
	@Override
	public List<IndexBean> getIndexDetailsForTables(Connection conn, String schemaName, List<String> lstTableNames)
			throws SQLException
	{
		List<IndexBean> indexes = new ArrayList<IndexBean>();
		List<Integer> indexIds = new ArrayList<Integer>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			// One prepared statement serves all tables; each result set is closed before the next
			// execution.
			pstmt = conn.prepareStatement(SQL_INDEXES);
			for (String tableName : lstTableNames)
			{
				pstmt.setString(1, getObjectName(schemaName, tableName));
				rs = pstmt.executeQuery();
				while (rs.next())
				{
					IndexBean index = new IndexBean();
					indexIds.add(rs.getInt("index_id"));
					index.setIndexName(rs.getString("name"));
					index.setUnique(rs.getBoolean("is_unique"));
					// Type 1 is clustered; the query admits only types 1 and 2, so every other row
					// here is nonclustered.
					index.setClustered(rs.getInt("type") == 1);
					index.setOwner(rs.getString("table_schema"));
					index.setTableName(rs.getString("table_name"));
					indexes.add(index);
				}
				rs.close();
			}
		}
		finally
		{
			closeQuietly(rs, pstmt);
		}

		try
		{
			pstmt = conn.prepareStatement(SQL_INDEX_COLUMNS);
			for (int i = 0; i < indexes.size(); i++)
			{
				IndexBean index = indexes.get(i);
				List<String> indexColumns = new ArrayList<String>();
				// Owner and table come from the catalog row rather than schemaName, so the lookup
				// is schema-qualified even when no schema was passed.
				pstmt.setString(1, getObjectName(index.getOwner(), index.getTableName()));
				pstmt.setInt(2, indexIds.get(i));
				rs = pstmt.executeQuery();
				while (rs.next())
				{
					indexColumns.add(rs.getString(1));
				}
				rs.close();
				index.setIndexColumns(indexColumns);
			}
		}
		finally
		{
			closeQuietly(rs, pstmt);
		}
		return indexes;
	}

	/**
	 * The index name stays unqualified in SQL Server:
	 * CREATE [UNIQUE] CLUSTERED|NONCLUSTERED INDEX [IX] ON [s].[t] ([a], [b]).
	 */
	@Override
	public String getCreateIndexScript(IndexBean indexBean, String schemaName)
	{
		StringBuffer createIndexBfr = new StringBuffer("CREATE ");
		if (indexBean.isUnique())
		{
			createIndexBfr.append("UNIQUE ");
		}
		createIndexBfr.append(indexBean.isClustered() ? "CLUSTERED" : "NONCLUSTERED");
		createIndexBfr.append(" INDEX ").append(quote(indexBean.getIndexName()));
		createIndexBfr.append(" ON ").append(quote(indexBean.getOwner())).append(".")
				.append(quote(indexBean.getTableName()));
		List<String> quotedColumns = new ArrayList<String>();
		for (String columnName : indexBean.getIndexColumns())
		{
			quotedColumns.add(quote(columnName));
		}
		createIndexBfr.append(" (").append(StringUtil.getCommaSeparatedString(quotedColumns)).append(")");
		return createIndexBfr.toString();
	}

	@Override
	public String getDropIndexScript(IndexBean indexBean, String schemaName)
	{
		// For example, index IX on owner dbo and table T gives DROP INDEX [IX] ON [dbo].[T]; the
		// table must be named because SQL Server index names are unique only per table.
		return "DROP INDEX " + quote(indexBean.getIndexName()) + " ON " + quote(indexBean.getOwner()) + "."
				+ quote(indexBean.getTableName());
	}

	/**
	 * The name OBJECT_ID takes: [schema].[table], or [table] in the default schema when no owner
	 * is given.
	 */
	private String getObjectName(String schemaName, String tableName)
	{
		// A null or blank schema leaves the name unqualified; otherwise the schema is trimmed, so
		// " dbo " with table Orders gives [dbo].[Orders].
		if (schemaName == null || schemaName.trim().isEmpty())
		{
			return quote(tableName);
		}
		return quote(schemaName.trim()) + "." + quote(tableName);
	}

	/** A bracketed identifier; a closing bracket inside the name is doubled. */
	private String quote(String name)
	{
		// For example, a]b becomes [a]]b]; a null name throws NullPointerException.
		return "[" + name.replace("]", "]]") + "]";
	}

	/**
	 * The result set is closed before its statement, and each close swallows its own failure, so a
	 * close error never replaces the exception that ended the caller's try block.
	 */
	private void closeQuietly(ResultSet rs, PreparedStatement pstmt)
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
