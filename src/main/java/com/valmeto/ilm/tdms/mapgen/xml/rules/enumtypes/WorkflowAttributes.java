/*
 * Defines a fixed set of workflow settings as constants, each paired with a human-readable label,
 * and maps either a constant identifier or a label back to its constant. Both lookups ignore case,
 * scan the constants in declaration order and return the first match. They return null when
 * nothing matches, so callers must check the result before using it.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes;

public enum WorkflowAttributes {
	
	/**
	 * Each constant passes its label to the constructor. getName returns that label, while the
	 * inherited name() still returns the identifier, so DOMAIN_HOST.getName() is "Domain Host" but
	 * DOMAIN_HOST.name() is "DOMAIN_HOST".
	 */
	DOMAIN_HOST ("Domain Host"), 
	DOMAIN_PORT ("Domain Port"),
	DOMAIN_NAME ("Domain Name"), 
	PC_REPOSITORY_NAME ("PC Repository Name"),		
	PC_REPOSITORY_USER_NAME ("PC Repository User Name"), 
	PC_REPOSITORY_PASSWORD ("PC Repository Password"),
	PC_REPOSITORY_DATABASE_TYPE ("PC Repository Database Type"),
	PC_INTEGRATION_SERVICE ("PC Integration Service"), 
	PC_FOLDER ("PC Folder"), 
	PC_VERSION ("PC Version"), 
	PC_XML_ENCODING_SCHEME ("PC XML Encoding Scheme"), 
	PC_REPOSITORY_CODEPAGE ("PC Repository Codepage"),
	
	INFA_SERVER_PATH ("Infa Server Path"),
	INFA_CLIENT_PATH("Infa Client Path"),	
	SECURITY_DOMAIN ("Security Domain"),
	PMREP_CACHE_DIR ("PMREP Cache Dir"),	
			
	JDBC_DRIVER ("JDBC Driver"), 
	JDBC_URL ("JDBC URL"), 
	JDBC_USER_NAME ("JDBC User Name"), 
	JDBC_PASSWORD ("JDBC Password"), 
	JDBC_SCHEMA ("JDBC Schema"),

	MAPGEN_JDBC_DRIVER ("Mapgen JDBC Driver"),
	MAPGEN_JDBC_URL ("Mapgen JDBC URL"),
    MAPGEN_JDBC_USER_NAME ("Mapgen JDBC User Name"),
	MAPGEN_JDBC_PASSWORD ("Mapgen JDBC Password"),
	
	MASKING_TYPE ("Masking Type"),
	
	SOURCE_CONNECTION_DATABASE_TYPE ("Source Connection Database Type"),
	SOURCE_CONNECTION_DATABASE_SUBTYPE ("Source Connection Database Subtype"),
	SOURCE_CONNECTION_TYPE("Source Connection Type"),
	SOURCE_CONNECTION ("Source Connection"),
	
	/**
	 * Label lookup matches these three labels only as spelled here, which differs from the
	 * spelling in TARGET_CONNECTION's label, so getEnumForXmlName("Target Connection Type")
	 * returns null.
	 */
	TARGET_CONNECTION_DATABASE_TYPE ("Target Connnection Database Type"),
	TARGET_CONNECTION_DATABASE_SUBTYPE ("Target Connnection Database Subtype"),
	TARGET_CONNECTION_TYPE("Target Connnection Type"),
	TARGET_CONNECTION ("Target Connection"),	
	
	STORAGE_CONNECTION_TYPE("Storage Connection Type"),
	STORAGE_CONNECTION ("Storage Connection"),
	STORAGE_CONNECTION_DATABASE_TYPE ("Storage Connection Database Type"),
	
	CUSTOM_MAPPLET_CONNECTION_TYPE("Custom Mapplet Connection Type"),
	CUSTOM_MAPPLET_CONNECTION ("Custom Mapplet Connection"),

	DICTIONARY_CONNECTION_TYPE("Dictionary Connection Type"),
	DICTIONARY_CONNECTION ("Dictionary Connection"),
	DICTIONARY_CONNECTION_DATABASE_TYPE ("Dictionary Connection Database Type"),
						
	LOOKUP_CONNECTION_TYPE("Lookup Connection Type"),
	LOOKUP_CONNECTION ("Lookup Connection"),
	LOOKUP_CONNECTION_DATABASE_TYPE ("Lookup Connection Database Type"),

	SQL_TRANSFORMATION_CONNECTION_TYPE("SQL Transformation Connection Type"),
	SQL_TRANSFORMATION_CONNECTION ("SQL Transformation Connection"),

	/**
	 * This label leaves out the word Connection that the sibling labels use, so label lookup needs
	 * "SQL Transformation Database Type" exactly, apart from case.
	 */
	SQL_TRANSFORMATION_CONNECTION_DATABASE_TYPE ("SQL Transformation Database Type"),

	EMAIL_DICTIONARY_CONNECTION_TYPE("Email Dictionary Connection Type"),
	EMAIL_DICTIONARY_CONNECTION ("Email Dictionary Connection"),
	EMAIL_DICTIONARY_CONNECTION_DATABASE_TYPE ("Email Dictionary Connection Database Type"),

	STAGING_CONNECTION_TYPE ("Staging Connection Type"),
	STAGING_CONNECTION ("Staging Connection"),
	STAGING_CONNECTION_DATABASE_TYPE ("Staging Connection Database Type"),	

	TERADATA_ODBC_TYPE ("Teradata ODBC Type"),
	TERADATA_ODBC ("Teradata ODBC"),
		
	SOURCE_OWNER_NAME ("Source Owner Name"),					
	TARGET_PREFIX_NAME ("Target Prefix Name"),			
	SOURCE_OVERRIDE ("Source Override"),
	TRUNCATE_TRGT_TABLES ("Truncate Trgt Tables"),
	UPDATE_STRATEGY ("Update Strategy"),
	PARTITION_TYPE ("Partition Type"),				
	TARGET_LOAD_TYPE ("Target Load Type"),
	TRACING_LEVEL_FOR_ERRORS("Tracing Level For Errors"),
	SOURCE_UNLOAD_FILE("Source Unload File"),
	TARGET_UNLOAD_FILE ("Target Unload File"),
	USE_SFDC_BULK_API ("Use SFDC Bulk API"),
	/**
	 * The label is much longer than the identifier, and lookup tests full equality rather than a
	 * prefix, so getEnumForXmlName("Monitor Bulk Job") returns null.
	 */
	MONITOR_BULK_JOB ("Monitor Bulk Job Until All Batches Processed"),
	COMMIT_TYPE ("Commit Type"),
	COMMIT_INTERVAL ("Commit Interval"),
	DATETIME_FORMAT_STRING ("DateTime Format String"),
	STOP_ON_ERRORS ("Stop on errors"),
	RECOVERY_STRATEGY ("Recovery Strategy"),
	ROLLBACK_TRANSACTIONS_ON_ERRORS ("Rollback Transactions on Errors"),
	ENABLE_HIGH_PRECISION ("Enable high precision"),
	TREAT_SOURCE_ROWS_AS ("Treat source rows as"),
	SSN_HIGH_GROUP_FILE ("SSN High Group File"),
	CACHE_SIZE ("Cache Size"),	
	STORAGE_COMMIT_INTERVAL("Storage Commit Interval"),
	CACHE_DIRECTORY ("Cache Directory"),
	TABLES_PER_WORKFLOW ("Tables Per Workflow"),
	MAXIMUM_NUMBER_OF_PARALLEL_SESSIONS ("Maximum Number Of Parallel Sessions"),
	USE_ROWID ("Use RowID"),
	GENERATE_STAGING_DDL ("Generate Staging DDL"),
	LOCALE_CODE ("Locale Code"),
	VALUES_AS_PARAMETER ("Values as Parameter"),
	ENABLE_HA_RECOVERY ("Enable HA Recovery"),
	FORCED_CYCLIC("Forced Cyclic"),
	DISABLE_CONSTRAINTS("Disable Constraints"),
	PARAMETER_FILE_NAME ("Parameter File Name"),
	ALLOW_PUSH_DOWN_OPTIMIZATION ("Allow Push Down Optimization"),
	MAPPLET_OVERRIDE ("Mapplet Override"),
	DROP_AND_CREATE_INDEXES ("Drop and Create indexes"),
	INPLACE_BATCH_UPDATE ("Inplace Batch Update"),
	SUSPEND_ON_ERROR ("Suspend On Error"),
	SOURCE_FLAT_FILE_EXTENSION ("Source Flat File Extension"),
	TARGET_FLAT_FILE_EXTENSION ("Target Flat File Extension"),
	PRE_SQL ("Pre SQL"),
	POST_SQL ("Post SQL"),
	TARGET_PRE_SQL ("Target Pre SQL"),
	TARGET_POST_SQL ("Target Post SQL"),
	EMAIL_USERNAME ("Email User Name"),
	EMAIL_SUBJECT ("Email Subject"),
	EMAIL_TEXT ("Email Text"),
	IMPLICIT_PRIMARY_KEY ("Implicit Primary Key"),
	/**
	 * The label equals the identifier, so "vertex_name_prefix" resolves through either lookup.
	 */
	VERTEX_NAME_PREFIX("VERTEX_NAME_PREFIX"),
	CACHE_WORKFLOW ("Cache Workflow"),
	
	SQL_JOIN_TYPE ("SQL Join Type"),
	OPTIMIZER_HINT ("Optimizer Hint"),
	
	TARGET_CONNECTION_FILENAME ("Target Connection File Name"),
	SOURCE_CONNECTION_FILENAME ("Source Connection File Name"),
	COLUMN_DELIMITER ("Column Delimiter"),
	ROW_SEPARATOR ("Row Separator");
		
	/**
	 * Holds the label; it is separate from Enum.name(), which always returns the identifier.
	 */
	private String name;
	
	WorkflowAttributes(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Compares against the identifier from Enum.name(), ignoring case, so "domain_port" gives
	 * DOMAIN_PORT. The label "Domain Port" gives null because its space does not match the
	 * underscore. With a null argument, equalsIgnoreCase is false for every constant, so the
	 * method returns null.
	 */
	public static WorkflowAttributes getEnumForEnumName(String name) {
		for (WorkflowAttributes e: values()) {
			if (e.name().equalsIgnoreCase(name)) {
				return e;
			}
		}
		return null;
	}
	
	/**
	 * Compares against the label from getName(), so "pc folder" gives PC_FOLDER while "PC_FOLDER"
	 * gives null. A null argument or an unknown label also returns null.
	 */
	public static WorkflowAttributes getEnumForXmlName(String name) {
		for (WorkflowAttributes e: values()) {
			if (e.getName().equalsIgnoreCase(name)) {
				return e;
			}
		}
		return null;
	}		
}
