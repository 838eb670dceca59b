/*
 * Creates one staging table per graph vertex, named "TDM__" plus the source name, so it matches
 * the inherited drop script. Each table holds the source's fields and a TDM_BATCH_NO bigint
 * column. When isFirstPkParticipatingInMasking holds, the table also gets one "TDM__"-prefixed
 * copy of each field in the vertex's first primary-key list. Script assembly and file writing come
 * from DDLScriptGenerator, and no indexes are added.
 */
package com.valmeto.ilm.tdms.mapgen.stagingscripts;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

import java.util.List;

public class MaskingDDLGeneratorPK extends DDLScriptGenerator implements MaskingDDLGenerator
{

	public MaskingDDLGeneratorPK ()
	{
		// Initializing the logger
		logger = MapgenLogger.get(MaskingDDLGeneratorPK.class);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valmeto.ilm.tdms.mapgen.stagingscripts.DDLScriptGenerator#getCreateTables(com.valmeto.ilm.tdms.mapgen.graph
	 * .EntityGraph)
	 */
	@Override
	protected String getCreateTables(EntityGraph entityGraph)
	{
		StringBuilder builder = new StringBuilder();
		DataSourceType dsType = DataSourceType.Unknown;

		for (SourceVertex sourceVertex : entityGraph.getVertices())
		{
			builder.append("CREATE TABLE ");
			builder.append(getSqlFormattedString(("TDM__"+ sourceVertex.getSourceName())));
			builder.append(" ( ");

			boolean flagFirstIteration = true;

			for (XmlSourceField srcField : sourceVertex.xmlSource.getSOURCEFIELD())
			{
				// The database type comes from the vertex's STAGING_CONNECTION_DATABASE_TYPE
				// property. For a vertex with no fields it is not reread, so the batch column
				// below uses the previous vertex's type, or Unknown for the first vertex.
				dsType = DataSourceType.fromSourceTargetTypeString(sourceVertex.properties.get(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE));

				if (!flagFirstIteration)
				{
					builder.append(',');
				}
				flagFirstIteration = false; 

				builder.append(getColumnSql(dsType, srcField.getNAME(), srcField.getDATATYPE(), srcField.getPRECISION(), srcField.getSCALE()));
			}

			builder.append(","+ getColumnSql(dsType,"TDM_BATCH_NO",Type.BIGINT.getName(), "19", "0"));

			if (isFirstPkParticipatingInMasking(sourceVertex))
			{
				for (List<String> keys : sourceVertex.pks)
				{
					for (String key : keys)
					{
						// The key's own source field supplies the type, precision and scale. For
						// example, key ID adds a column TDM__ID typed like ID.
						XmlSourceField keyField = sourceVertex.getSourceFieldForName(key);
						builder.append(","+ getColumnSql(dsType, ("TDM__" + key),keyField.getDATATYPE(),
								keyField.getPRECISION(), keyField.getSCALE()));
					}

					// Only the first key list is used; later lists add no columns.
					break; // only the first key list is used
				}
			}

			builder.append(")");
			builder.append("\n");

		}

		return builder.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valmeto.ilm.tdms.mapgen.stagingscripts.DDLScriptGenerator#getCreateIndexes(com.valmeto.ilm.tdms.mapgen.graph
	 * .EntityGraph)
	 */
	@Override
	protected String getCreateIndexes (EntityGraph entityGraph)
	{
		StringBuilder builder = new StringBuilder();
		// This generator emits no index statements.
		return builder.toString();
	}

}
