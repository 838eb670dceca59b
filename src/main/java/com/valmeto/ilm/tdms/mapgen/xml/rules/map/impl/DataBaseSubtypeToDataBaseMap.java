/*
 * Maps each database subtype name to the database type it belongs to, so that rule checks can
 * reject a subtype paired with a type it is not listed under. The constructor fills a shared
 * static table keyed by DatabaseSubtype.getName(), with DataSourceType.toString() values.
 * initMapper then points the inherited mapper at that table and builds its reverse once, caching
 * it in reverseMap. getErrorMessage and getMapDefinition supply the text and the message
 * definition for a failed check.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl;

import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.DatabaseSubtype;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.DefaultMap;

import java.util.HashMap;
import java.util.Set;

public class DataBaseSubtypeToDataBaseMap extends DefaultMap {

	/**
	 * Shared by every instance. Keys are subtype names, and values are sets of database type
	 * display names such as "Microsoft SQL Server", not enum names.
	 */
	public static HashMap<String, Set<String>> map = new HashMap<String, Set<String>>();
	/**
	 * Stays null until the first initMapper call builds the reverse table, and later calls reuse
	 * it instead of rebuilding.
	 */
	public static HashMap<String, Set<String>> reverseMap = null;

	public DataBaseSubtypeToDataBaseMap() {
		// Returns early when the shared table already has keys, so the entries below are loaded
		// only by a constructor call that finds it empty.
		if (map.keySet().size() > 0)
			return;
		// Several subtypes collapse to one type: the DB2 loaders and the PWX and PowerChannel DB2
		// variants all map to "DB2", so one type name gathers many subtype keys.
		put(DatabaseSubtype.DB2.getName(), DataSourceType.DB2.toString());
		put(DatabaseSubtype.DB2_EE_EXTERNAL_LOADER.getName(), DataSourceType.DB2.toString());
		put(DatabaseSubtype.DB2_EEE_EXTERNAL_LOADER.getName(), DataSourceType.DB2.toString());
		put(DatabaseSubtype.INFORMIX.getName(), DataSourceType.Informix.toString());
		put(DatabaseSubtype.MICROSOFT_SQL_SERVER.getName(), DataSourceType.Microsoft_SQL_Server.toString());
		put(DatabaseSubtype.ODBC.getName(), DataSourceType.ODBC.toString());
		put(DatabaseSubtype.ORACLE.getName(), DataSourceType.Oracle.toString());
		put(DatabaseSubtype.ORACLE_EXTERNAL_LOADER.getName(), DataSourceType.Oracle.toString());
		put(DatabaseSubtype.PWX_DB2LUW.getName(), DataSourceType.DB2.toString());
		put(DatabaseSubtype.PWXDB2I50S.getName(), DataSourceType.DB2.toString());
		put(DatabaseSubtype.PWX_DB2Z0S.getName(), DataSourceType.DB2.toString());
		put(DatabaseSubtype.PWX_MSSQLSERVER.getName(), DataSourceType.Microsoft_SQL_Server.toString());
		put(DatabaseSubtype.PWX_ORACLE.getName(), DataSourceType.Oracle.toString());
		put(DatabaseSubtype.PWX_SYBASE.getName(), DataSourceType.Sybase.toString());
		put(DatabaseSubtype.POWERCHANNEL_FOR_DB2.getName(), DataSourceType.DB2.toString());
		put(DatabaseSubtype.POWERCHANNEL_FOR_MSSQLSERVER.getName(), DataSourceType.Microsoft_SQL_Server.toString());
		put(DatabaseSubtype.POWERCHANNEL_FOR_ODBC.getName(), DataSourceType.ODBC.toString());
		put(DatabaseSubtype.POWERCHANNEL_FOR_ORACLE.getName(), DataSourceType.Oracle.toString());
		put(DatabaseSubtype.SYBASE.getName(), DataSourceType.Sybase.toString());
		put(DatabaseSubtype.SYBASE_IQ_EXTERNAL_LOADER.getName(), DataSourceType.Sybase.toString());
		put(DatabaseSubtype.TERADATA.getName(), DataSourceType.Teradata.toString());
		put(DatabaseSubtype.TERADATA_DUAL_LOAD_CONNECTION.getName(), DataSourceType.Teradata.toString());
		put(DatabaseSubtype.TERADATA_DUAL_LOAD_ODBC_CONNECTION.getName(), DataSourceType.Teradata.toString());
		put(DatabaseSubtype.TERADATA_FASTLOAD_EXTERNAL_LOADER.getName(), DataSourceType.Teradata.toString());
		put(DatabaseSubtype.TERADATA_MLOAD_EXTERNAL_LOADER.getName(), DataSourceType.Teradata.toString());
		put(DatabaseSubtype.TERADATA_PT_CONNECTION.getName(), DataSourceType.Teradata.toString());
		put(DatabaseSubtype.TERADATA_PT_CONNECTION_DEPRECATED.getName(), DataSourceType.Teradata.toString());
		put(DatabaseSubtype.TERADATA_TPUMP_EXTERNAL_LOADER.getName(), DataSourceType.Teradata.toString());
		put(DatabaseSubtype.TERADATA_WAREHOUSE_BUILDER_EXTERNAL_LOADER.getName(), DataSourceType.Teradata.toString());
		// Neoview, Netezza and the PWX NRDB lookup subtypes are filed under ODBC. PWX NRDB batch
		// keeps its own type, whose display name is the underscored "PWX_NRDB_Batch" because
		// PowerConnect types keep their enum name.
		put(DatabaseSubtype.HP_NEOVIEW_JAVA_TRANSPORTER.getName(), DataSourceType.ODBC.toString());
		put(DatabaseSubtype.NEOVIEW.getName(), DataSourceType.ODBC.toString());
		put(DatabaseSubtype.PWX_NRDB_LOOKUP.getName(), DataSourceType.ODBC.toString());
		put(DatabaseSubtype.NETEZZA.getName(), DataSourceType.ODBC.toString());
		put(DatabaseSubtype.PWX_NRDB_BATCH.getName(), DataSourceType.PWX_NRDB_Batch.toString());
		put(DatabaseSubtype.SALESFORCE_CONNECTION.getName(), DataSourceType.Salesforce.toString());
	}

	@Override
	protected void initMapper() {
		// Points the inherited mapper at the shared static table, so all instances check against
		// the same entries.
		mapper = map;
		// The reverse table is built only on the first call, after mapper is assigned, and the
		// static field then holds it for every later instance.
		if (reverseMap == null) {
			createReverseMap();
			reverseMap = reverseMapper;
		}
	}

	@Override
	public String getErrorMessage(Object subtype, Object databaseType) {
		return new StringBuilder("Database Subtype ").append(subtype).append(" is not supported for database type: ")
				.append(databaseType).toString();
	}

	@Override
	public MessageInterface getMapDefinition() {
		return RuleMessageEnum.DataBaseSubtypeToDataBaseMap;
	}

}
