/*
 * Lists the datatype names allowed for each database type display name, and reports a datatype
 * that is not allowed for a database. The constructor fills a shared static table from the key
 * sets of the PowerCenterUtils type maps, then adds user-defined Oracle datatypes from UDTUtils.
 * initMapper points the inherited mapper at that table, and unlike the subtype map it builds no
 * reverse table.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.utils.UDTUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.DefaultMap;

import java.util.HashMap;
import java.util.Set;

public class DataBaseToDataTypeMap extends DefaultMap {
	MapgenLogger logger = MapgenLogger.get(DataBaseToDataTypeMap.class);

	/**
	 * Keyed by DataSourceType.toString(), so SQL Server is stored as "Microsoft SQL Server" and
	 * PowerConnect types are stored under their underscored names.
	 */
	public static HashMap<String, Set<String>> map = new HashMap<String, Set<String>>();

	public DataBaseToDataTypeMap() {
		// When the shared table already holds keys, the constructor returns before any loading, so
		// later instances reuse the entries and user-defined types read by the first filling
		// instance.
		if (map.keySet().size() > 0)
			return;
		putAll(DataSourceType.Oracle.toString(), PowerCenterUtils.ORACLE_TYPE_MAP.keySet());
		putAll(DataSourceType.DB2.toString(), PowerCenterUtils.DB2_TYPE_MAP.keySet());
		putAll(DataSourceType.Microsoft_SQL_Server.toString(), PowerCenterUtils.MSSQL_TYPE_MAP.keySet());
		putAll(DataSourceType.Netezza.toString(), PowerCenterUtils.NETEZZA_TYPE_MAP.keySet());
		putAll(DataSourceType.ODBC.toString(), PowerCenterUtils.ODBC_TYPE_MAP.keySet());
		putAll(DataSourceType.Salesforce.toString(), PowerCenterUtils.SALESFORCE_TYPE_MAP.keySet());
		putAll(DataSourceType.SAP_R3.toString(), PowerCenterUtils.SAP_TYPE_MAP.keySet());
		putAll(DataSourceType.Sybase.toString(), PowerCenterUtils.SYBASE_TYPE_MAP.keySet());
		putAll(DataSourceType.Teradata.toString(), PowerCenterUtils.TERADATA_TYPE_MAP.keySet());
		putAll(DataSourceType.Informix.toString(), PowerCenterUtils.INFORMIX_TYPE_MAP.keySet());
		putAll(DataSourceType.Flat_File.toString(), PowerCenterUtils.FLATFILE_TYPE_MAP.keySet());
		putAll(DataSourceType.PWX_VSAM_NRDB2.toString(), PowerCenterUtils.PWX_VSAM_NRDB2_TYPE_MAP.keySet());
		putAll(DataSourceType.PWX_SEQ_NRDB2.toString(), PowerCenterUtils.PWX_SEQ_NRDB2_TYPE_MAP.keySet());
		putAll(DataSourceType.PWX_DATACOM_NRDB2.toString(), PowerCenterUtils.PWX_DATACOM_NRDB2_TYPE_MAP.keySet());
		putAll(DataSourceType.PWX_IDMS_NRDB2.toString(), PowerCenterUtils.PWX_IDMS_NRDB2_TYPE_MAP.keySet());
		putAll(DataSourceType.PWX_IMS_NRDB2.toString(), PowerCenterUtils.PWX_IMS_NRDB2_TYPE_MAP.keySet());
		putAll(DataSourceType.PWX_ADABAS_NRDB2.toString(), PowerCenterUtils.PWX_ADABAS_NRDB2_TYPE_MAP.keySet());

		// User-defined Oracle datatypes extend the built-in Oracle set. Any exception while
		// reading them is logged at info level and construction still completes, keeping the
		// built-in entries and any user-defined ones added before the failure.
		try {
			for (Object dataType : UDTUtils.getSupportedDatatypes(DataSourceType.Oracle))
				put(DataSourceType.Oracle.toString(), (String) dataType);
		} catch (Exception e) {
			logger.info(ExceptionEnum.UDTFileNotFound);
		}
	}

	@Override
	protected void initMapper() {
		mapper = map;
	}

	@Override
	public String getErrorMessage(Object database, Object datatype) {
		// The datatype appears first in the text although it is the second argument, e.g.
		// "Datatype T not supported for database Oracle".
		return new StringBuilder("Datatype ").append(datatype).append(" not supported for database ").append(database)
		.toString();
	
	}

	@Override
	public MessageInterface getMapDefinition() {
		return RuleMessageEnum.DataBaseToDataTypeMap;
	}

}
