/*
 * Builds the staging-table DDL for rowid-based in-place masking. Each source vertex gets one
 * CREATE TABLE named TDM__ plus the source name, holding a copy of every source field's column
 * definition plus TDM_BATCH_NO and a SRC_ROWID column of type ROWID. getCreateIndexes then adds
 * two CREATE INDEX statements per table on those two appended columns. Both methods override
 * DDLScriptGenerator hooks and put each statement on its own line.
 */
package com.valmeto.ilm.tdms.mapgen.stagingscripts;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

public class MaskingDDLGeneratorROWID extends DDLScriptGenerator implements
		MaskingDDLGenerator {

	public MaskingDDLGeneratorROWID() {
	 logger = MapgenLogger.get(MaskingDDLGeneratorROWID.class);
	}
	/* (non-Javadoc)
	 * @see com.valmeto.ilm.tdms.mapgen.stagingscripts.DDLScriptGenerator#getCreateTables(com.valmeto.ilm.tdms.mapgen.graph.EntityGraph)
	 */
	@Override
	protected String getCreateTables(EntityGraph graph) {
		StringBuilder sb = new StringBuilder();
		boolean first;

		// Starts at Unknown and is reassigned only inside the field loop, so a vertex with no
		// source fields reuses the type resolved for the previous vertex, or Unknown for the first
		// one.
		DataSourceType stagingType = DataSourceType.Unknown;
		for (SourceVertex v : graph.getVertices()) {
			sb.append("CREATE TABLE ");
			sb.append(getSqlFormattedString("TDM__" + v.getSourceName()));
			sb.append(" ( ");
			first = true;			
			for (XmlSourceField sf : v.xmlSource.getSOURCEFIELD()) {
				// The staging database type is read from the vertex properties and passed to
				// getColumnSql, so column types follow the staging database rather than the
				// source.
				stagingType = DataSourceType.fromSourceTargetTypeString(v.properties.get(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE));
				if (!first)
					sb.append(',');
				first = false;
				sb.append(getColumnSql(stagingType, sf.getNAME(), sf.getDATATYPE(), sf
						.getPRECISION(), sf.getSCALE()));
			}
			// Batch number column is declared as BIGINT with precision 19 and scale 0.
			sb.append("," + getColumnSql(stagingType, "TDM_BATCH_NO", Type.BIGINT.getName(), "19", "0"));
			sb.append(",SRC_ROWID ROWID");
			sb.append(")");
			sb.append("\n");
		}

		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see com.valmeto.ilm.tdms.mapgen.stagingscripts.DDLScriptGenerator#getCreateIndexes(com.valmeto.ilm.tdms.mapgen.graph.EntityGraph)
	 */
	@Override
	protected String getCreateIndexes(EntityGraph graph) {
		StringBuilder sb = new StringBuilder();
		for (SourceVertex v : graph.getVertices()) {
			// Add the TDM_BATCH_NO index and SRC_ROWID index to all staging tables.
			sb.append("CREATE INDEX ");
			// For a source named CUSTOMER this names the index TDM__CUSTOMER_TDM_BATCH_NO before
			// formatting.
			sb.append(getSqlFormattedString("TDM__" + v.getSourceName() + "_" + "TDM_BATCH_NO"));
			sb.append(" ON ");
			sb.append(getSqlFormattedString("TDM__" + v.getSourceName()));
			sb.append(" ( ");
			sb.append("TDM_BATCH_NO");
			sb.append(") \n");
			
			sb.append("CREATE INDEX ");
			sb.append(getSqlFormattedString("TDM__" + v.getSourceName() + "_" + "SRC_ROWID"));
			sb.append(" ON ");
			sb.append(getSqlFormattedString("TDM__" + v.getSourceName()));
			sb.append(" ( ");
			sb.append("SRC_ROWID");
			sb.append(") \n");
		}
		return sb.toString();
	}
	

}
