/*
 * Generates in-place masking SQL that links source rows to staging rows through the source rowid
 * instead of a key. The forward script adds rowid AS SRC_ROWID, which fills the SRC_ROWID column
 * created by the ROWID DDL generator. The update script sets all masked columns at once from one
 * staging subquery matched on that rowid. It also restricts the update to source rows whose rowid
 * appears in the staging rows of the current batch range. The reverse script and the batchSize
 * setup work the same way as in the key-based generator.
 */
package com.valmeto.ilm.tdms.mapgen.stagingscripts;

import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenInplaceMaskingException;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

public class MaskingDMLGeneratorROWID extends ScriptGenerator implements
		MaskingDMLGenerator {
	int batchSize = MapgenGlobalConstants.BATCH_SIZE;

	public MaskingDMLGeneratorROWID() {
	 logger = MapgenLogger.get(MaskingDMLGeneratorROWID.class);
	 try{
	 	// Falls back to the global default when MapgenInplaceBatchUpdateSize is not numeric,
	 	// because Integer.valueOf throws and the catch keeps the earlier value.
	 	batchSize = Integer.valueOf(MapgenGlobalConstants.extProps.getProperty("MapgenInplaceBatchUpdateSize",String.valueOf(batchSize)));
	 }catch(Exception e){
	 	logger.warn("Incorrect batch size configured. Using default value " + batchSize);
	 }
	}
	public String generateForwardSourceScript(
			SourceVertex vertex) throws MapgenInplaceMaskingException {
		StringBuilder sb = new StringBuilder();
		
		sb.append("SELECT ");
		boolean first = true;
		for (String f : vertex.getSourceFieldsParticipatingInMasking(true)) {
			if (!first)
				sb.append(",");
			first = false;
			sb.append(getSqlFormattedString(f));
		}
		// Captures the source row's rowid pseudo-column under the staging column name SRC_ROWID,
		// which later drives both the match and the batch filter.
		sb.append(",rowid AS " +  getSqlFormattedString("SRC_ROWID"));
		sb.append(" FROM ");
		sb.append(getOwnerName(vertex) + "." + getSqlFormattedString(vertex.getSourceName()));
		logger.debug("\nForward source script for " + vertex.getSourceName() + ":" + sb.toString());
		return sb.toString();
	}

	public String generateReverseSourceScript(SourceVertex vertex) {
		StringBuilder sb = new StringBuilder();
		
		// Uses the same batch arithmetic as the key-based generator, where batch 3 with size 1000
		// covers 2001 to 3000.
		sb.append("SELECT " +"(" + getSqlFormattedString("TDM_BATCH_NO") + "-1)*" + batchSize +"+1 AS " + getSqlFormattedString ("startIndex") + ",");
		sb.append("(" + getSqlFormattedString("TDM_BATCH_NO") + ")*" + batchSize + " AS " + getSqlFormattedString("endIndex") + " FROM ");
		
		sb.append(getSqlFormattedString("TDM__"  + vertex.getSourceName()));
		sb.append(" WHERE " + getSqlFormattedString("TDM_BATCH_NO") + " <= (SELECT COUNT(*)/" + batchSize + "+1 FROM ");
		sb.append(getSqlFormattedString("TDM__" + vertex.getSourceName()) + ")");
		
		logger.debug("\nReverse source script for " + vertex.getSourceName() + ":" + sb.toString());
		return sb.toString();
	}

	public String generateUpdateScript(SourceVertex vertex) throws MapgenInplaceMaskingException {
		StringBuilder sb = new StringBuilder();
		boolean firstFields = true;
		boolean isOracleOrDB2 = true;
		
		// Staging types other than Oracle, DB2, Sybase and SQL Server keep the initial true and
		// get the aliased Oracle/DB2 form.
		DataSourceType datasourceType = DataSourceType.fromSourceTargetTypeString(vertex.properties.get(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE));
		
		if(datasourceType == DataSourceType.Oracle || datasourceType == DataSourceType.DB2)
			isOracleOrDB2 = true;
		else if (datasourceType == DataSourceType.Sybase || datasourceType == DataSourceType.Microsoft_SQL_Server)
			isOracleOrDB2 = false;
		
		// UPDATE owner.sourcetablename TDM__SRCALIAS SET (col1,col2) = (SELECT col1, col2 FROM staging WHERE TDM__SRCALIAS.rowid = TDM__STGALIAS.SRC_ROWID ) WHERE TDM__SRCALIAS.ROWID IN (...)
		sb.append("UPDATE ");
		sb.append(getOwnerName(vertex) + "." + getSqlFormattedString(vertex.getSourceName()) + " ");
		
		// Do not add the table alias for Sybase and SQL Server.
		if (isOracleOrDB2)
			sb.append(getSqlFormattedString("TDM__SRCALIAS") + " ");
		
		// Uses a row-value assignment, SET (c1, c2) = (SELECT ...), so one subquery per row fills
		// every masked column, instead of one subquery per column.
		sb.append("SET (");
		firstFields = true;

		// With no masked fields, the partly built UPDATE is discarded and a plain select of batch
		// numbers is returned.
		if(vertex.getSourceFieldsParticipatingInMasking(false).size() == 0){
			return ("SELECT " + "TDM_BATCH_NO" + " FROM " + "TDM__" + vertex.getSourceName());
		}
		for (String f : vertex
				.getSourceFieldsParticipatingInMasking(false)) {
			if (!firstFields)
				sb.append(", ");
			firstFields = false;
			sb.append(getSqlFormattedString(f));
		}
		sb.append(")");
		sb.append("=( SELECT ");
		firstFields = true;
		for (String f : vertex.getSourceFieldsParticipatingInMasking(false)) {
			if (!firstFields)
				sb.append(", ");
			firstFields = false;
			sb.append(getSqlFormattedString("TDM__STGALIAS") + "." + getSqlFormattedString(f));
		}
		sb.append(" FROM ");
		sb.append(getSqlFormattedString("TDM__" + vertex.getSourceName()) + " " + getSqlFormattedString("TDM__STGALIAS") + " ");
		
		sb.append(" WHERE ");
		// Each source row is paired with the staging row whose SRC_ROWID equals its own rowid.
		sb.append(getROWIDClause(vertex));
		sb.append(")");
		
		// Sybase and SQL Server take the aliased source table in an UPDATE ... FROM clause.
		if(!isOracleOrDB2)
			sb.append(" FROM " + getOwnerName(vertex) + "." + getSqlFormattedString(vertex.getSourceName()) + " " + getSqlFormattedString("TDM__SRCALIAS") + " ");
		
		// WHERE SRCAlias.ROWID IN (Select SRC_ROWID from staging where TDM_BATCH_NO between ? and ?)
		sb.append(" WHERE ");
		// Limits the update to source rows whose rowid has a staging row in the current batch
		// range, so rows outside the range keep their values instead of being set from a subquery
		// that finds nothing.
		sb.append("TDM__SRCALIAS.ROWID IN ");
		firstFields = true;
		sb.append("(SELECT ");
		sb.append("TDM__STGALIAS.SRC_ROWID");
		sb.append(" FROM ");
		sb.append(getSqlFormattedString("TDM__" + vertex.getSourceName()) + " " + getSqlFormattedString("TDM__STGALIAS") + " ");
		sb.append("WHERE ");
		sb.append(getBatchSequenceClause(vertex));
		sb.append(")");
		
		logger.debug("\nUpdate script for " + vertex.getSourceName() + ":" + sb.toString());
		return sb.toString();
	}

	/**
	 * Builds the rowid equality between the source alias and the staging alias; the result does
	 * not depend on the vertex.
	 */
	private String getROWIDClause(SourceVertex vertex) {
		StringBuilder sb = new StringBuilder();

		sb.append(getSqlFormattedString("TDM__SRCALIAS") + ".rowid=" +getSqlFormattedString("TDM__STGALIAS") + "." + getSqlFormattedString("SRC_ROWID"));
		return sb.toString();
	}
	
	/**
	 * Uses the same ?startIndex? and ?endIndex? markers as the key-based generator, matching the
	 * column aliases of the reverse script.
	 */
	private String getBatchSequenceClause(SourceVertex vertex){
		StringBuilder sb = new StringBuilder();
		sb.append(getSqlFormattedString("TDM__STGALIAS") + "." + getSqlFormattedString("TDM_BATCH_NO") + " BETWEEN" + " ?" + getSqlFormattedString("startIndex") + "? AND ?" +getSqlFormattedString("endIndex") + "?");
		return sb.toString();
	}
}
