/*
 * Builds staging-database DDL scripts from an entity graph, with subclasses supplying the table
 * and index statements. The create path joins the subclass's table script and index script, logs
 * it, and passes it with cacheDir to createScriptOnFileSystem. The drop path does the same with
 * getDropTables. Both return the path that call gives back. getDropTables names each vertex's
 * table "TDM__" plus its source name by default. getColumnSql turns one PowerCenter-typed field
 * into a native column definition for the given database type, and subclasses use it for every
 * column.
 */
package com.valmeto.ilm.tdms.mapgen.stagingscripts;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenInplaceMaskingException;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

public abstract class DDLScriptGenerator extends ScriptGenerator
{

	/**
	 * @param entityGraph
	 * @param cacheDir
	 * @return
	 * @throws MapgenInplaceMaskingException
	 */
	public String generateAndGetCreateDDLPath (EntityGraph entityGraph, String cacheDir) throws MapgenInplaceMaskingException
	{
		StringBuilder builder = new StringBuilder();

		// Tables are appended before indexes, so any index statement a subclass emits comes after
		// the tables it refers to.
		builder.append(getCreateTables(entityGraph));
		builder.append(getCreateIndexes(entityGraph));

		logger.debug("DDL Script for Inplace masking staging database : " + builder.toString());
		
		return createScriptOnFileSystem(builder, cacheDir);
	}

	/**
	 * @param entityGraph
	 * @param cacheDir
	 * @return
	 * @throws MapgenInplaceMaskingException
	 */
	public String generateAndGetDropDDLPath (EntityGraph entityGraph, String cacheDir) throws MapgenInplaceMaskingException
	{
		StringBuilder builder = new StringBuilder();

		// getDropTables may be overridden, so the drop script's table names follow whichever
		// naming the subclass uses.
		builder.append(getDropTables(entityGraph));
		logger.debug("DDL Script for Inplace masking staging database : " + builder.toString());
		
		return createScriptOnFileSystem(builder, cacheDir);
	}
	
	
	/**
	 * Fetches the script for creating the required index on staging database.
	 * 
	 * @param entityGraph
	 * @return
	 */
	protected abstract String getCreateIndexes (EntityGraph entityGraph);

	/**
	 * 
	 * Fetches the script for creating tables
	 * 
	 * @param entityGraph
	 * @return
	 */
	protected abstract String getCreateTables (EntityGraph entityGraph);

	
	/**
	 * @param entityGraph
	 * @return
	 */
	protected String getDropTables (EntityGraph entityGraph)
	{
		StringBuilder builder = new StringBuilder();

		// Drop staging tables
		for (SourceVertex sourceVertex : entityGraph.getVertices())
		{
			// The "TDM__" prefix must match the names a subclass's create script uses, or the drop
			// script targets tables that were never created.
			builder.append("DROP TABLE " + getSqlFormattedString("TDM__" + sourceVertex.getSourceName()) + "\n");
		}

		return builder.toString();
	}
	
	
	/**
	 * @param dsType
	 * @param pcName
	 * @param pcDataType
	 * @param pcPrecision
	 * @param pcScale
	 * @return
	 */
	protected String getColumnSql (DataSourceType dsType, String pcName, String pcDataType, String pcPrecision, String pcScale)
	{
		StringBuilder builder = new StringBuilder();

		Type pcType = PowerCenterUtils.getPCType(pcDataType);
		// Integer.valueOf throws NumberFormatException if the precision or scale string is null or
		// not numeric, so callers must pass numeric strings.
		QualifiedType qType = new QualifiedType(pcType, Integer.valueOf(pcPrecision), Integer.valueOf(pcScale));

		String nativeType = PowerCenterUtils.getNativeType(dsType, pcType);
		int nativePrecision = PowerCenterUtils.getNativePrec(dsType, qType);
		int nativeScale = PowerCenterUtils.getNativeScale(dsType, qType);

		builder.append(getSqlFormattedString(pcName));

		// The literal placeholder type is replaced rather than appended. For example, precision 10
		// and scale 2 give " number(10,2)".
		if (nativeType.equalsIgnoreCase("number(p,s)"))
		{
			builder.append(" number(" + nativePrecision + "," + nativeScale + ")");
		} else
		{
			builder.append(" " + (nativeType));
			// The scale set is checked first, so a type in both sets gets both precision and
			// scale. A type in neither set is written with no size.
			if (mandatoryScaleDataTypes.contains(nativeType))
			{
				builder.append("(" + nativePrecision + "," + nativeScale + ")");
			} else if (mandatorySizeDataTypes.contains(nativeType))
			{
				builder.append("(" + nativePrecision + ")");
			}
		}

		return builder.toString();
	}
}
