/*
 * Generates in-place masking SQL that ties each source row to its staging copy through the
 * source's first primary key group. The forward script selects the masked fields from the
 * owner-qualified source. The reverse script turns staging batch numbers into start and end
 * indexes of width batchSize. The update script copies masked staging values back into the source,
 * matching on the first key group and limiting to a batch range through ?startIndex? and
 * ?endIndex? markers. getPkPrefix keeps the update's staging key names in step with what the
 * forward script selected.
 */
package com.valmeto.ilm.tdms.mapgen.stagingscripts;

import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenInplaceMaskingException;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

import java.util.Iterator;
import java.util.List;

public class MaskingDMLGeneratorPK extends ScriptGenerator implements
		MaskingDMLGenerator {
	/**
	 * Starts from the global default and may be replaced once in the constructor; the reverse and
	 * update scripts both use the final value.
	 */
	int batchSize = MapgenGlobalConstants.BATCH_SIZE;

	public MaskingDMLGeneratorPK() {
	 logger = MapgenLogger.get(MaskingDMLGeneratorPK.class);
	 try{
	 	// Reads MapgenInplaceBatchUpdateSize from the external properties. A non-numeric value
	 	// makes Integer.valueOf throw, and the catch keeps the default.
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
		
		// The select list is built before this check, but without at least one key group the
		// update cannot match rows, so generation stops with an exception.
		if(vertex.pks.size() < 1){
			logger.error("Source " + vertex.getSourceName() + " has no primary keys defined. Cannot use batch update without atleast one primary key. Try with Enabled UserRowid or Disabled BatchUpdates");
			throw new MapgenInplaceMaskingException(ExceptionEnum.MapgenMissingPrimaryKeyBatchUpdateError, new Object());
		}
		
		// When the first key group is itself masked, its columns are selected a second time under
		// TDM__ names. For example, key ID adds "ID AS TDM__ID", which getFirstPKClause later
		// matches through getPkPrefix.
		if(isFirstPkParticipatingInMasking(vertex)){
			// SELECT first pks as TDM__ pks
			Iterator<List<String>> iPks = vertex.pks.iterator();
			if(iPks.hasNext()){
				List<String> firstPks = iPks.next();
				for(String pk : firstPks){
					sb.append(",");
					sb.append(getSqlFormattedString(pk) + " AS " +  getSqlFormattedString("TDM__" + pk));
				}
			}
		}
		
		sb.append(" FROM ");
		sb.append(getOwnerName(vertex) + "." + getSqlFormattedString(vertex.getSourceName()));
		logger.debug("\nForward Source script for " + vertex.getSourceName() + " : " + sb.toString());
		return sb.toString();
	}

	public String generateReverseSourceScript(SourceVertex vertex) {
		StringBuilder sb = new StringBuilder();
		
		// For batchSize 1000 and TDM_BATCH_NO 3, this yields startIndex 2001 and endIndex 3000.
		// The WHERE clause caps batch numbers at COUNT(*)/batchSize+1. Where the database divides
		// integers, 2500 staging rows give 2500/1000+1 = 3.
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

		// Any staging type other than the four named keeps isOracleOrDB2 at its initial true, so
		// it gets the Oracle/DB2 form with the alias after the table name.
		DataSourceType datasourceType = DataSourceType.fromSourceTargetTypeString(vertex.properties.get(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE));
		
		if(datasourceType == DataSourceType.Oracle || datasourceType == DataSourceType.DB2)
			isOracleOrDB2 = true;
		else if (datasourceType == DataSourceType.Sybase || datasourceType == DataSourceType.Microsoft_SQL_Server)
			isOracleOrDB2 = false;

		// UPDATE owner.sourcetablename TDM__SRCALIAS SET col1=(SELECT ...), col2=(SELECT ...) WHERE EXISTS (SELECT ... FROM staging WHERE pk match AND batch range)
		sb.append("UPDATE ");
		sb.append(getOwnerName(vertex) + "." + getSqlFormattedString(vertex.getSourceName()) + " ");

		// Do not add the table alias for Sybase and SQL Server.
		if (isOracleOrDB2)
			sb.append(getSqlFormattedString("TDM__SRCALIAS") + " ");
		
		sb.append("SET ");
		firstFields = true;

		// With no masked fields, the partly built UPDATE is discarded and a plain select of batch
		// numbers from the staging table is returned instead.
		if(vertex.getSourceFieldsParticipatingInMasking(false).size() == 0){
			return ("SELECT " + "TDM_BATCH_NO" + " FROM " + "TDM__" + vertex.getSourceName());
		}
		// Each masked column is assigned from its own correlated subquery on the staging table,
		// matched on the first key group and the current batch range.
		for (String f : vertex
				.getSourceFieldsParticipatingInMasking(false)) {
			if (!firstFields)
				sb.append(", ");
			firstFields = false;
			sb.append(getSqlFormattedString(f) + "=( SELECT ");
			sb.append(getSqlFormattedString("TDM__STGALIAS") + "." + getSqlFormattedString(f) +  " FROM ");
			sb.append(getSqlFormattedString("TDM__" + vertex.getSourceName()) + " " + getSqlFormattedString("TDM__STGALIAS") + " ");
			sb.append("WHERE ");
			sb.append(getFirstPKClause(vertex));
			sb.append(" AND ");
			sb.append(getBatchSequenceClause(vertex));
			sb.append(") ");
		}
		
		// Sybase and SQL Server take the aliased source table in an UPDATE ... FROM clause.
		if(!isOracleOrDB2)
			sb.append(" FROM " + getOwnerName(vertex) + "." + getSqlFormattedString(vertex.getSourceName()) + " " + getSqlFormattedString("TDM__SRCALIAS") + " ");

		// WHERE EXISTS (Select * from staging where TDM_BATCH_NO between ? and ?)
		sb.append(" WHERE EXISTS ");
		// The EXISTS test repeats the same key and batch conditions, so only source rows with a
		// staging match in the current range are touched. Without it, the scalar subqueries would
		// find no row for every other source row and set its masked columns to NULL.
		firstFields = true;
		sb.append("(");
		sb.append("SELECT ");
		for (String f : vertex.getSourceFieldsParticipatingInMasking(false)) {
			if (!firstFields)
				sb.append(", ");
			firstFields = false;
			sb.append(" " + getSqlFormattedString("TDM__STGALIAS") + "." + getSqlFormattedString(f));
		}
		sb.append(" FROM ");
		sb.append(getSqlFormattedString("TDM__" + vertex.getSourceName()) + " " + getSqlFormattedString("TDM__STGALIAS") + " ");
		
		sb.append(" WHERE ");
		sb.append(getFirstPKClause(vertex));
		sb.append(" AND ");
		sb.append(getBatchSequenceClause(vertex));
		sb.append(" )");
		
		logger.debug("\nUpdate script for " + vertex.getSourceName() + ":" + sb.toString());
		return sb.toString();
	}

	/**
	 * Only the first list in vertex.pks is used, and each of its columns becomes one equality
	 * joined by AND. Keys [A, B] with the TDM__ prefix give TDM__SRCALIAS.A = TDM__STGALIAS.TDM__A
	 * AND TDM__SRCALIAS.B = TDM__STGALIAS.TDM__B, before formatting. An empty pks gives an empty
	 * string.
	 */
	private String getFirstPKClause(SourceVertex vertex) {
		StringBuilder sb = new StringBuilder();
		boolean first;

		first = true;
		Iterator<List<String>> iPks = vertex.pks.iterator();
		if (iPks.hasNext()) {
			List<String> pks = iPks.next();
			for (String pk : pks) {
				if (!first)
					sb.append(" AND ");
				first = false;
				sb.append(getSqlFormattedString("TDM__SRCALIAS") + "." + getSqlFormattedString(pk) + " = " +
							getSqlFormattedString("TDM__STGALIAS") + "." + getSqlFormattedString(getPkPrefix(vertex) + pk));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Must give the same answer as the check in generateForwardSourceScript, because it names the
	 * staging columns that script created.
	 */
	private String getPkPrefix(SourceVertex vertex){
		if(isFirstPkParticipatingInMasking(vertex))
			return "TDM__";
		else
			return "";
	}
	
	/**
	 * Wraps startIndex and endIndex, the column aliases the reverse script outputs, in ? markers
	 * so each batch's range can be put into the statement.
	 */
	private String getBatchSequenceClause(SourceVertex vertex){
		StringBuilder sb = new StringBuilder();
		sb.append(getSqlFormattedString("TDM__STGALIAS") + "." + getSqlFormattedString("TDM_BATCH_NO") + " BETWEEN" + " ?" + getSqlFormattedString("startIndex") + "? AND ?" +getSqlFormattedString("endIndex") + "?");
		return sb.toString();
	}
}
