package com.valmeto.ilm.tdms.mapgen.stagingscripts;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceField;
import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenInplaceMaskingException;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the create and drop scripts for non-relational shuffle, one Shuffle_ table per graph
 * vertex. Both scripts are written to the plan-location paths, not to cacheDir.
 */
public class DDLGeneratorForNonRelShuffle extends DDLScriptGenerator implements MaskingDDLGenerator
{

	// Script file names
	private final String DDL_FILE_NAME = "shuffleddl.sql";
	private final String DROP_FILE_NAME = "shuffledrop.sql";

	// Path to drop and create staging script paths for mapping plan
	private String dropScriptPath;
	private String ddlScriptPath;

	/**
	 * This is the constructor. 
	 * It is reponsible for initializing DDLGeneratorForNonRelShuffle object
	 * 
	 * @param planLocation
	 * @param planName
	 */
	public DDLGeneratorForNonRelShuffle (String planLocation, String planName)
	{
		// Set DDL-Drop and DDL-Create scripts to the plan location
		dropScriptPath = new StringBuilder(String.valueOf(planLocation)).append(File.separator).append(planName).append("_").append(DROP_FILE_NAME).toString();
		// With planLocation "/plans", planName "P1" and a '/' separator, this gives
		// "/plans/P1_shuffleddl.sql".
		ddlScriptPath = new StringBuilder(String.valueOf(planLocation)).append(File.separator).append(planName).append("_").append(DDL_FILE_NAME).toString();

		// Initializing the logger
		logger = MapgenLogger.get(DDLGeneratorForNonRelShuffle.class);
	}

	/**
	 * @desc 	Method to get DDL script file path
	 *
	 * @return 	DDL script file path
	 */
	public String getDdlScriptPath ()
	{
		return ddlScriptPath;
	}

	/**
	 * @desc 	Method to get drop script file path
	 * 
	 * @return 	Drop script file path
	 */
	public String getDropScriptPath ()
	{
		return dropScriptPath;
	}

	/**
	 * @desc 	This method is used to create script file
	 * 			and populate that file with the accepted script
	 * 
	 * @param 	scriptFile 		: script file (path)
	 * @param 	scriptContent	: script to be written on file 
	 *
	 */
	private void createScriptFile (String scriptFile, String scriptContent)
	{
		// A null path writes nothing. FileWriter truncates an existing file, and closing the
		// writer flushes the buffered script.
		if (scriptFile != null)
		{
			BufferedWriter writer = null;
			try
			{
				writer = new BufferedWriter(new FileWriter(scriptFile));
				writer.write(scriptContent);
			} 
			catch (IOException e)
			{
				throw new RuntimeException(e);
			} 
			finally
			{
				try
				{
					if (writer != null)
					{
						writer.close();
					}
				} 
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * @desc	Method to generate the create DDL scripts for 
	 * 			Non-Relational Shuffle
	 * 
	 * @param 	entityGraph 		: Entity Graph
	 * @returns	Create DDL Script
	 * 
	 * @see  	com.valmeto.ilm.tdms.mapgen.stagingscripts.DDLScriptGenerator#getCreateTables(com.valmeto.ilm.tdms.mapgen.graph.EntityGraph)
	 */
	@Override
	protected String getCreateTables(EntityGraph entityGraph)
	{
		StringBuilder builder = new StringBuilder();
		// The type is replaced for every vertex, so each table's columns follow that vertex's
		// staging database type.
		DataSourceType dsType = DataSourceType.Unknown;

		// Create source tables
		for (SourceVertex sourceVertex : entityGraph.getVertices())
		{
			builder.append("CREATE TABLE ");

			// Only the text after the first ':' is kept: "conn:EMP" gives Shuffle_EMP and "a:b:c"
			// gives Shuffle_b. A name like "conn:" splits to one element, so index 1 throws.
			if (sourceVertex.getSourceName().contains(":"))
			{
				builder.append("Shuffle_"+ sourceVertex.getSourceName().split(":")[1]);
			} else
			{
				builder.append("Shuffle_"+ sourceVertex.getSourceName());
			}

			builder.append(" ( ");

			boolean flagFirstIteration = true;

			// Set before the column loop because getColumnSql maps every column through this type.
			dsType = DataSourceType.fromSourceTargetTypeString(sourceVertex.properties.get(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE));

			for (XmlSourceField srcField : sourceVertex.xmlSource.getSOURCEFIELD())
			{
				if (!flagFirstIteration)
				{
					builder.append(',');
				}
				flagFirstIteration = false; // set it to false after first
											// iteration

				builder.append(getColumnSql(dsType, srcField.getNAME(), srcField.getDATATYPE(),srcField.getPRECISION(), srcField.getSCALE()));
			}

			Set<String> pks = new HashSet<String>();

			for (List<String> keys : sourceVertex.pks)
			{
				for (String key : keys)
				{
					pks.add(key);
				}
			}
			
			builder.append(")");
			builder.append("\n");
		}

		return builder.toString();

	}

	/**
	 * @desc 	Get primary key for source nodes
	 * 
	 * @param 	pks
	 * @return
	 */
	private String getPrimaryKeys (Set<String> pks)
	{
		StringBuilder builder = new StringBuilder();
		int i = 0;
		for (String pk : pks)
		{
			if (i == 0)
			{
				builder.append(", PRIMARY KEY (");
			} 
			else
			{
				builder.append(", ");
			}

			builder.append(pk);
			i++;
		}

		if (i > 0)
		{
			builder.append(")");
		}
		return builder.toString();
	}

	/**
	 * @desc	Method to generate the Create DDL script and store it
	 * 			at the DDL script path
	 * 
	 * @param 	entityGraph 		: Entity Graph
	 * @param 	cacheDir 			: Cache directory (not used)
	 * @returns	createDLLScriptPath
	 * @see com.valmeto.ilm.tdms.mapgen.stagingscripts.MaskingDDLGenerator#generateAndGetCreateDDLPath(com.valmeto.ilm.tdms.mapgen.graph.EntityGraph, String)
	 */
	@Override
	public String generateAndGetCreateDDLPath(EntityGraph entityGraph,String cacheDir) throws MapgenInplaceMaskingException
	{
		// cacheDir is ignored and no index script is added. Any exception becomes
		// MapgenInplaceMaskingException with MapgenStagingUnexpectedError.
		try
		{
			String ddlScript = getCreateTables(entityGraph);

			System.out.println("Staging create script for Non-Relational Shuffle : "+ddlScript);
			createScriptFile(ddlScriptPath, ddlScript);
		} 
		catch (Exception e)
		{
			throw new MapgenInplaceMaskingException(ExceptionEnum.MapgenStagingUnexpectedError, new Object());
		}

		return ddlScriptPath;
	}

	/**
	 * 
	 * @desc	Method to generate the Drop DDL script and store it
	 * 			at the drop script path.
	 * 
	 * @param 	entityGraph
	 * @param 	cacheDir
	 * @returns	Drop script file path
	 * 
	 * @see com.valmeto.ilm.tdms.mapgen.stagingscripts.MaskingDDLGenerator#generateAndGetDropDDLPath(com.valmeto.ilm.tdms.mapgen.graph.EntityGraph, String)
	 */
	@Override
	public String generateAndGetDropDDLPath(EntityGraph entityGraph,String cacheDir) throws MapgenInplaceMaskingException
	{
		try
		{
			// The drop script is built independently of the create script, so the two methods can
			// be called in either order.
			String dropScript = getDropTables(entityGraph);

			System.out.println("Staging drop script for Non-Relational Shuffle : "+dropScript);
			createScriptFile(dropScriptPath, dropScript);
		} catch (Exception e)
		{
			throw new MapgenInplaceMaskingException(ExceptionEnum.MapgenStagingUnexpectedError, new Object());
		}

		return dropScriptPath;
	}

	/**
	 * This method is used get the table names which needs to be dropped.
	 * Table names are populated in the required format and the returned.
	 * This can be used to write in a script file.
	 * 
	 * @param entityGraph : EntityGraph
	 * @return String of table names to be dropped separated by new line.
	 * 
	 * @see com.valmeto.ilm.tdms.mapgen.stagingscripts.DDLScriptGenerator#getDropTables(com.valmeto.ilm.tdms.mapgen.graph.EntityGraph)
	 */
	@Override
	public String getDropTables(EntityGraph entityGraph)
	{
		StringBuilder builder = new StringBuilder();

		// Drop shuffle tables
		for (SourceVertex sourceVertex : entityGraph.getVertices())
		{
			// Uses the same name rule as getCreateTables, so each drop matches a created Shuffle_
			// table.
			if (sourceVertex.getSourceName().contains(":"))
				builder.append("DROP TABLE Shuffle_"+ sourceVertex.getSourceName().split(":")[1]+ "\n");
			else
				builder.append("DROP TABLE Shuffle_"	+ sourceVertex.getSourceName()+ "\n");
		}

		return builder.toString();
	}

	/**
	 *  This method is not required for Non-relational shuffle.
	 *  
	 * @return Empty string
	 * 
	 * @see com.valmeto.ilm.tdms.mapgen.stagingscripts.DDLScriptGenerator#getCreateIndexes(com.valmeto.ilm.tdms.mapgen.graph.EntityGraph)
	 */
	@Override
	protected String getCreateIndexes(EntityGraph entityGraph)
	{

		// Non-relational shuffle tables get no indexes.
		return "";
	}
}
