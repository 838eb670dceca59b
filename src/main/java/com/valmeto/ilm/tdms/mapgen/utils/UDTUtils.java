/*
 * Loads, once at class initialisation, the user-defined datatype definitions for every
 * DataSourceType and answers lookups against them. For each type, the static block reads a bundled
 * properties file and then a same-named file in the config directory, which overrides it. Each
 * entry is turned into a UDTObject keyed by the lower-cased property name. Load errors are
 * swallowed, so a type with neither file gets an empty map.
 */
package com.valmeto.ilm.tdms.mapgen.utils;

import com.valmeto.ilm.tdms.mapgen.bean.UDTObject;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class UDTUtils {

	/**
	 * Holds one inner map per DataSourceType, filled only in the static block, so the getters
	 * never see a missing type.
	 */
	private static Map<DataSourceType, Map<String, UDTObject>> udtMap = new HashMap<DataSourceType, Map<String, UDTObject>>();
	
	static {
		for(DataSourceType dataSourceType : DataSourceType.values()) {
			Map<String, UDTObject> map = new HashMap<String, UDTObject>();
			Properties properties = new Properties();
			
		    // If the resource is absent the stream is null and load throws; the catch leaves the
		    // properties empty and the loop continues.
		    try (InputStream bundledStream = ClassLoader.getSystemResourceAsStream(MapgenGlobalConstants.getUdtFileName(dataSourceType))) {
				properties.load(bundledStream);
			} catch (Exception e) {
			}
		    // The file is read from basedir/config/ under the same file name as the bundled
		    // resource.
		    String filePath = System.getProperty("basedir") + File.separator + "config" + File.separator + MapgenGlobalConstants.getUdtFileName(dataSourceType);
		    File file = new File(filePath);
		    
		    /* Properties in the config directory override the bundled ones */
		    Properties overridingProperties = new Properties();
		    try (FileInputStream overridingStream = new FileInputStream(file)) {
				overridingProperties.load(overridingStream);
			} catch (Exception e) {
			}
		    // This runs after the bundled load, so a key present in both files keeps the config
		    // directory's value.
		    properties.putAll(overridingProperties);
		    
		    for (String key : properties.stringPropertyNames()) {
		    	String value = properties.getProperty(key).trim();
		    	
		    	String[] tokens = value.split(";");
		    	
		    	// A value such as "a;b;c;d" gives four tokens passed in order; "a;b;c" is skipped,
		    	// and tokens after the fourth are ignored.
		    	if(tokens.length >= 4) {
		    		UDTObject udtObject = new UDTObject(tokens[0], tokens[1], tokens[2], tokens[3]);
		    		map.put(key.toLowerCase(), udtObject);
		    	}
		    }
		    
		    udtMap.put(dataSourceType, map);
		}
	}
	
	/* This function returns the supported the datatypes for the specified data source type. */
	public static Set<String> getSupportedDatatypes(DataSourceType dataSourceType) {
		// This is the key set of the internal map, not a copy.
		return udtMap.get(dataSourceType).keySet();
	}
	
	/* This function returns the UDTOject for the specified datatype */
	public static UDTObject getUDTObjectForDatatype(DataSourceType dataSourceType,String dataType) {
		// Keys were stored lower-cased, so only a lower-case dataType string can match; anything
		// else returns null.
		return udtMap.get(dataSourceType).get(dataType);
	}
	
	public static void main(String[] args) {
		
		System.out.println(udtMap.get(DataSourceType.Oracle));
	}
}
