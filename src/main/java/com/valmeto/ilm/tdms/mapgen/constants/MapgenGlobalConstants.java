package com.valmeto.ilm.tdms.mapgen.constants;

import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.RulePriorityEnum;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

/**
 * This class has a list of constants used across the framework.
 *
 */
public class MapgenGlobalConstants {

	/**
	 * Enum for the parameters present in the input CSV
	 *
	 */
	public enum INPUT_CSV_PARAMS_ENUM{
		/**
		 * params() returns these names in declaration order, so reordering or renaming a constant
		 * changes the returned array.
		 */
		TC_REF,Domain,Functionality,Severity,Scope,
		Control,Validation_Result,Validation_Output,Output_XML,Verified,Remarks;
		/**
		 * @return - String Array with list of parameters in the input CSV
		 */
		public static String[]  params(){
			List<String> params = new ArrayList<String>();
			for(INPUT_CSV_PARAMS_ENUM value : INPUT_CSV_PARAMS_ENUM.values()) params.add(value.name());
			// Because the array passed in has exactly the list's size, toArray fills and returns
			// that same array.
			return params.toArray(new String[INPUT_CSV_PARAMS_ENUM.values().length]);
		}
	}
	
	
	/**
	 * Enum for the parameters present in the output CSV
	 *
	 */
	public enum OUTPUT_CSV_PARAMS_ENUM{
		/**
		 * params() returns these names verbatim and in this order, so renaming or moving one
		 * changes the returned array.
		 */
		TC_REF,Domian,Functionality,Severity,Verified,Result,Execution_Time,Remarks,Cause;
		/**
		 * @return - String Array with list of parameters in the output CSV
		 */
		public static String[]  params(){
			List<String> params = new ArrayList<String>();
			for(OUTPUT_CSV_PARAMS_ENUM value : OUTPUT_CSV_PARAMS_ENUM.values()) params.add(value.name());
			return params.toArray(new String[OUTPUT_CSV_PARAMS_ENUM.values().length]); 
		}
	}
	
	
	/**
	 * This variable captures the Mask Context.  A Mask context of true indicates that the context is MASK. 
	 * If the mask context is false, the generator is in Unmask mode
	 */
	public static boolean cMaskContext = false;
	
	/**
	 * This default locale variable indicate the default Locale at the framework level
	 */
	private static Locale DEFAULT_LOCALE = new Locale("en","US");
	
	/**
	 * The default logging level for the framework
	 */
	private static  Level DEFAULT_LOG_LEVEL = Level.FINE;
	
	/**
	 * This value flag specifies whether the logging for current executor needs to be appended to previous logging.
	 */
	private static String DEFAULT_LOG_APPEND = "true";
	
	/**
	 * Maximum size of the log file after which it should be rolled over in MB
	 */
	private static String  DEFAULT_LOG_SIZE = "100"; 
	
	/**
	 * Default name for log files.
	 */
	private static String DEFAULT_LOG_NAME = "mapgen";
	
	/**
	 * Default name of the user
	 */
	public static String DEFAULT_USER = "";
	
	/**
	 * Default location for configuration data
	 */
	public static String DEFAULT_CONF_DIR = ".";
	
	/**
	 * System property holding the Mapgen home directory
	 */
	public static final String MAPGEN_HOME = "MAPGEN_HOME";

	/**
	 * System property holding the base directory
	 */
	public static final String BASE_DIR = "basedir";
	
	/**
	 * Mapgen build environment
	 */
	public static final String MAPGEN_BUILD_ENV = "MAPGEN_BUILD_ENV";
	
	/**
	 * System property holding the default rule priority which should be applied
	 */
	public static final String VALIDATION_PRIORITY = "VALIDATION_PRIORITY";
	
	/**
	 * Folder which has the configuration data
	 */
	public static final String CONFIG_FOLDER = "config";
	
	/**
	 * The name of the property file which stores the external parameters
	 */
	public static final String EXTERNAL_PROPERTIES_FILE_NAME = "mapgen.properties";
	
	/**
	 * This signifies the UDT native filename
	 */
	private static final String UDT_FILE_NAME="UDT_Native_Conversions.properties";
	
	/**
	 * The name of the schema file which describe the structure of the XML
	 */
	public static final String XSD_FILE_NAME = "mapgen_schema.xsd";
	
	public static final String PMLOCALE_FILE_NAME = "pmlocale.ini";
	
	/**
	 * The maximum number of parallel writes for a single process.
	 */
	public static final int MAX_PARALLEL_WRITERS=10000;

	/**
	 * This governs the maximum number of tables handled by a single workflow.
	 */
	public static final int TABLES_PER_WORKFLOW=20;
	
	/**
	 * The maximum number of sources coming from one db connection, for parallel execution
	 */
	public static final int MAXIMUM_NUMBER_OF_PARALLEL_SESSIONS = 10;
		 
	/**
	 * Key type names
	 */
	public static final String PRIMARY_KEY = "Primary Key";
	public static final String FOREIGN_KEY = "Foreign Key";
	public static final String UNIQUE_KEY = "Unique Key";
		
	/**
	 * The default batch size for session execution
	 */
	public static final int BATCH_SIZE = 100;

	/**
	 * The maximum number of columns per table.
	 */
	public static final int HIGHEST_COLUMN_NUMBER=900;
	
	/**
	 * The default precision supported by PowerCenter in normal precision mode.
	 */
	public static final int PC_SUPPORTED_NORMAL_PRECISION = 15;
	
	/**
	 * The default precision supported by PowerCenter in high precision mode.
	 */
	public static final int PC_SUPPORTED_HIGH_PRECISION = 28;
	
	/**
	 * The number of threads available in the thread pool used for JMF processing
	 */
	public static final int DEFAULT_JMF_THREADPOOL_COUNT = 10;

	/**
	 * The default number of threads for Mapgen uploader 
	 */
	public static final int DEFAULT_MAPGEN_UPLOAD_THREADPOOL_COUNT = 10;

	/**
	 * External properties, with cache defaults, loaded from mapgen.properties in the config folder
	 */
	public static Properties extProps = new Properties();
	
	static{
		// A non-empty MAPGEN_HOME overrides the basedir system property for the whole JVM. This
		// happens before any path below is built from basedir.
		if(System.getProperty(MAPGEN_HOME)!=null && !System.getProperty(MAPGEN_HOME).isEmpty()){
			System.setProperty(BASE_DIR,System.getProperty(MAPGEN_HOME));
		}
		
		// These defaults are put in before the file is loaded. The file therefore overrides any of
		// these keys it defines, and the rest stay Auto.
		extProps.put("LOOKUP_INDEX_CACHE","Auto");
		extProps.put("LOOKUP_DATA_CACHE", "Auto");
		extProps.put("JOINER_INDEX_CACHE", "Auto");
		extProps.put("JOINER_DATA_CACHE", "Auto");
		extProps.put("AGGREGATE_INDEX_CACHE", "Auto");
		extProps.put("AGGREGATE_DATA_CACHE", "Auto");
		extProps.put("SORTER_CACHE", "Auto");
		extProps.put("DISTINCT_SORTER_CACHE", "Auto");
		
		extProps.put("DTM_BUFFER_CONSTANT", "Auto");
		extProps.put("DEFAULT_BUFFER_BLOCK_SIZE", "Auto");
			
		String baseDir = null;
		// The fallback takes the absolute path of ~temp, turns backslashes into slashes and
		// removes /~temp. For example, C:\work\~temp gives C:/work.
		if((baseDir=System.getProperty(BASE_DIR))==null || baseDir.isEmpty()){//fall back to the working directory
			File file = new File("~temp");
			baseDir=file.getAbsolutePath().replaceAll("\\\\", "/").replaceAll("/~temp", "");
			file.delete();
		}
		
		// With a base of C:/work on Windows, the file path is C:/work\config\mapgen.properties.
		String confDir = baseDir+File.separatorChar+CONFIG_FOLDER;
		String mapGenFile = confDir+File.separatorChar+EXTERNAL_PROPERTIES_FILE_NAME;
		try (FileInputStream in = new FileInputStream(new File(mapGenFile))) {
			// If the file is missing, only the defaults above and any keys already present remain.
			extProps.load(in);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			;
		}
	}
		
	/**
	 * Getter for DEFAULT_LOCALE which indicate the default Locale at the framework level
	 * @return the Default Locale
	 */
	public static Locale getDEFAULT_LOCALE() {
		return DEFAULT_LOCALE;
	}

	/**
	 * Getter for DEFAULT_LOG_LEVEL which indicate the default logging level
	 * @return the DEFAULT_LOG_LEVEL
	 */
	public static Level getDEFAULT_LOG_LEVEL() {
		String level;
		if((level=extProps.getProperty("log.level"))==null){
			return DEFAULT_LOG_LEVEL;
		}else{
			// The name is upper-cased, so log.level=fine works. A name Level.parse does not
			// recognise throws IllegalArgumentException.
			return Level.parse(level.toUpperCase());
		}
	}
	
	/**
	 * This value flag specifies whether the logging for current executor needs to be appended to previous logging.
	 * @return true if logging should be appended
	 */
	public static boolean getDEFAULT_LOG_APPEND() {
		String append;
		if((append=extProps.getProperty("log.append"))==null){
			return Boolean.valueOf(DEFAULT_LOG_APPEND);
		}else{
			// Boolean.valueOf gives true only for true in any case; any other text gives false.
			return Boolean.valueOf(append.toLowerCase());
		}
	}
	
	
	/**
	 * This value indicates the UDT filename based on the data source type
	 *@param type of datasource to get the filename
	 * @return the filename of the UDT
	 */
	public static String getUdtFileName(DataSourceType type){
		// For example, DataSourceType.Unknown gives Unknown_UDT_Native_Conversions.properties.
		return type.name()+"_"+MapgenGlobalConstants.UDT_FILE_NAME;
	}
		
	/**
	 * Maximum size of the log file after which it should be rolled over
	 * @return the log size in bytes
	 */
	public static int getDEFAULT_LOG_SIZE() {
		String size;
		if((size=extProps.getProperty("log.size"))==null){
			// Shifting left by 20 converts megabytes to bytes: 100 << 20 = 104857600. A value of
			// 2048 or more overflows int, and non-numeric text throws NumberFormatException.
			return Integer.valueOf(DEFAULT_LOG_SIZE)<<20;
		}else{
			return Integer.valueOf(size)<<20;
		}
	}

	
	/**
	 * Name for log file.
	 * @return defaultLogFile
	 */
	public static String getDEFAULT_LOG_NAME() {
		String name;
		if((name=extProps.getProperty("log.default.name"))==null){
			return DEFAULT_LOG_NAME;
		}else{
			return name;
		}
	}
	
	
	/**
	 * Default validation rule priority, read from the VALIDATION_PRIORITY system property.
	 * @return the default rule priority
	 */
	public static RulePriorityEnum getDefaultPriority() {
		int prop =0;
		try{
			// Only a non-negative integer reaches getEnumForNumber. An absent, negative or
			// non-numeric property falls back to PRIORITY_5.
			if (System.getProperty(MapgenGlobalConstants.VALIDATION_PRIORITY)!=null && (prop = Integer.parseInt(System.getProperty(MapgenGlobalConstants.VALIDATION_PRIORITY)))>=0)
				return RulePriorityEnum.getEnumForNumber(prop);
			else 
				return RulePriorityEnum.PRIORITY_5;
		}catch(NumberFormatException e){
			return RulePriorityEnum.PRIORITY_5;
		}
	}
	
	public static void main(String [] args){
		// With no log.size property this prints 104857600.
		System.out.println(MapgenGlobalConstants.getDEFAULT_LOG_SIZE());
	}

	
}
