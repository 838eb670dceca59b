package com.valmeto.ilm.tdms.mapgen.stagingscripts;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.exceptions.DDLGenerationException;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes a drop script and a create script for a multi group plan. Each key of the staging map
 * yields an S_ table and a T_ table, both with the same column list.
 */
public class DDLGeneratorForMultiGroup extends ScriptGenerator
{
	// Logger Instance
	private MapgenLogger logger = MapgenLogger.get(DDLGeneratorForMultiGroup.class);

	// Script file names
	private final String DDL_FILE_NAME = "multigroupddl.sql";
	private final String DROP_FILE_NAME = "multigroupdrop.sql";
	
	// Path to drop and create staging script paths for multi group plan
	private String dropScriptPath;
	private String ddlScriptPath;

	/**
	 * This is the constructor.
	 * It initializes the drop script and create script path.
	 * 
	 * @param planLocation
	 * @param planName
	 */
	public DDLGeneratorForMultiGroup (String planLocation, String planName)
	{
		//Set DDL-Drop and DDL-Create scripts to the plan location
		dropScriptPath = new StringBuilder(String.valueOf(planLocation)).append(File.separator)
												.append(planName).append("_")
												.append(DROP_FILE_NAME).toString();

		// Both paths are built the same way. With planLocation "/plans", planName "P1" and a '/'
		// separator, this gives "/plans/P1_multigroupddl.sql". String.valueOf turns a null
		// planLocation into the text "null" instead of throwing.
		ddlScriptPath = new StringBuilder(String.valueOf(planLocation)).append(File.separator)
												.append(planName).append("_")
												.append(DDL_FILE_NAME).toString();
	}

	/**
	 * @desc	This is the method used to generate the DDL scripts. 
	 * 
	 * @param 	stagingFieldsMap
	 * @param 	dbSubType
	 * @return	DDL script file path
	 * @throws 	DDLGenerationException
	 */
	public String generateAndGetScriptPath (Map<String, List<SourceField>> stagingFieldsMap, DataSourceType dbSubType) throws DDLGenerationException
	{
		// Any exception from building or writing either script surfaces as DDLGenerationException
		// with MapgenStagingUnexpectedError.
		try
		{
			// Generate the script and put it in the script file
			String dropScript = getDropTables(stagingFieldsMap);
			System.out.println("Staging drop script for Multi Group : " + dropScript);
			// The drop file is written before the create script is built, so a failure while
			// building the create script leaves the drop file in place.
			createScriptFile(dropScriptPath, dropScript);

			
			// Generate the script and put it in the script file
			String ddlScript = getCreateTables(stagingFieldsMap, dbSubType);
			System.out.println("Staging create script for Multi Group : " + ddlScript);

			createScriptFile(ddlScriptPath, ddlScript);
		} catch (Exception e)
		{
			throw new DDLGenerationException (ExceptionEnum.MapgenStagingUnexpectedError,new Object () );
		}

		// Only the create script path is returned. The drop path is available from
		// getDropScriptPath.
		return ddlScriptPath;
	}

	/**
	 * @desc 	Method to get DDL script file path path
	 * 
	 * @return 	DDL script file path
	 *
	 */
	public String getDdlScriptPath ()
	{
		return ddlScriptPath;
	}

	/**
	 * @desc 	Method to get drop script file path path
	 * 
	 * @return 	Drop script file path
	 *
	 */
	public String getDropScriptPath ()
	{
		return dropScriptPath;
	}

	/**
	 * @desc 	This method is used to create script for mapping 
	 * 			and populate that script to the particular file
	 * 
	 * @param 	scriptFile 		: script file (path)
	 * @param 	scriptContent	: script to be written on file
	 *
	 */
	private void createScriptFile (String scriptFile, String scriptContent)
	{
		// A null path writes nothing. FileWriter truncates an existing file, so each run replaces
		// the previous script.
		if (scriptFile != null)
		{
			BufferedWriter writer = null;
			try
			{
				writer = new BufferedWriter (new FileWriter (scriptFile));
				writer.write(scriptContent);
			} catch (IOException e)
			{
				throw new RuntimeException(e);
			} finally
			{
				try
				{
					if (writer != null)
					{
						// Closing the BufferedWriter flushes it. Without this the buffered text
						// may never reach the file.
						writer.close();
					}
				} catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * @desc	Method to generate the create table script
	 * 
	 * @param 		stagingFieldsMap	: Staging table map
	 * @param 		dbSubType			: Staging database type
	 * @return		Create table script
	 * 
	 */
	private String getCreateTables (Map<String, List<SourceField>> stagingFieldsMap, DataSourceType dbSubType)
	{
		// Each key becomes one CREATE TABLE line, with ':' replaced by '_', so "db:ORDERS" gives
		// S_db_ORDERS. Statements are separated only by a newline, with no ';'.
		StringBuilder builder = new StringBuilder();

		// Create source tables
		for (String source : stagingFieldsMap.keySet())
		{
			builder.append("CREATE TABLE ");
			builder.append("S_" + source.replace(":", "_"));
			builder.append(" ( ");
			// A comma goes before every column except the first. An empty field list gives "CREATE
			// TABLE S_x ( )".
			boolean flagFirstIteration = true;
			for (SourceField field : stagingFieldsMap.get(source))
			{
				if (!flagFirstIteration)
				{
					builder.append(',');
				}
				flagFirstIteration = false; // set it to false after first
											// iteration

				builder.append(getCreateColumnSql(dbSubType, field.getName(), field.getDataType(), Integer.toString(field.getPrecision()), Integer.toString(field.getScale())));
			}

			builder.append(")");

			builder.append("\n");
		}

		// Create target tables
		for (String source : stagingFieldsMap.keySet())
		{
			// Target tables repeat the source column list. All S_ tables come before all T_
			// tables, each group in the map's key iteration order.
			builder.append("CREATE TABLE ");
			builder.append("T_" + source.replace(":", "_"));
			builder.append(" ( ");
			boolean flagFirstIteration = true;
			for (SourceField field : stagingFieldsMap.get(source))
			{
				if (!flagFirstIteration)
				{
					builder.append(',');
				}
				flagFirstIteration = false; // set it to false after first
											// iteration
				builder.append(getCreateColumnSql(dbSubType, field.getName(), field.getDataType(), Integer.toString(field.getPrecision()), Integer.toString(field.getScale())));
			}
			builder.append(")");

			builder.append("\n");
		}

		return builder.toString();
	}


	/**
	 * This method is used to create column sql
	 * 
	 * @param dsType
	 * @param pcName
	 * @param pcDataType
	 * @param pcPrecision
	 * @param pcScale
	 * @return
	 */
	private String getCreateColumnSql (DataSourceType dsType, String pcName, String pcDataType, String pcPrecision, String pcScale)
	{

		StringBuilder builder = new StringBuilder();

		// Precision and scale arrive as decimal strings and are parsed back with Integer.valueOf.
		// Non-numeric text throws NumberFormatException.
		Type pcType = PowerCenterUtils.getPCType(pcDataType);
	   QualifiedType qType = new QualifiedType(pcType, Integer.valueOf(pcPrecision), Integer.valueOf(pcScale));

		String nativeType = PowerCenterUtils.getNativeType(dsType, pcType);
		int nativePrecision = PowerCenterUtils.getNativePrec(dsType, qType);
		int nativeScale = PowerCenterUtils.getNativeScale(dsType, qType);

		builder.append(getSqlFormattedString(pcName));
		
		// The type text "number(p,s)", matched ignoring case, is filled in from the native values:
		// precision 10 and scale 2 give " number(10,2)". Any other type gets a size only if it is
		// listed in mandatoryScaleDataTypes or mandatorySizeDataTypes.
		if (nativeType.equalsIgnoreCase("number(p,s)"))
		{
			builder.append(" number(" + nativePrecision + "," + nativeScale + ")");
		}
		else
		{
			builder.append(" " + nativeType);
			if (mandatoryScaleDataTypes.contains(nativeType))
			{
				builder.append("(" + nativePrecision + "," + nativeScale + ")");
			}
			else if (mandatorySizeDataTypes.contains(nativeType))
			{
				builder.append("(" + nativePrecision + ")");
			}
		}

		return builder.toString();
	}

	/**
	 * @desc	Get primary key for source nodes
	 * 
	 * @param 	pks 
	 * @return	
	 */
	private String getPrimaryKeys (Set<String> pks)
	{
		// Returns "" for an empty set. For {"A","B"} it returns ", PRIMARY KEY (A, B)", with a
		// leading comma so it can follow the last column. Key order follows set iteration.
		StringBuilder builder = new StringBuilder();
		int i = 0;
		for (String pk : pks)
		{
			if (i == 0)
			{
				builder.append(", PRIMARY KEY (");
			} else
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
	 * @desc 		Generate the table drop script 
	 * 
	 * @param 		stagingFieldsMap 		: Staging table map
	 *
	 */
	private String getDropTables (Map<String, List<SourceField>> stagingFieldsMap)
	{
		StringBuilder builder = new StringBuilder();
		
		// Uses the same name mapping as getCreateTables, so each drop matches a created table.
		for (String source : stagingFieldsMap.keySet())
		{
			builder.append("DROP TABLE S_"+ source.replace(":", "_") + "\n");
		}
		
		for (String source : stagingFieldsMap.keySet())
		{
			builder.append("DROP TABLE T_"+ source.replace(":", "_") + "\n");
		}

		return builder.toString();
	}
}
