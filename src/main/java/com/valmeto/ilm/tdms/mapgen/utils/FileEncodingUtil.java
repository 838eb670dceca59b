/*
 * Reads every section of pmlocale.ini once, when the class loads, into a list of property maps;
 * both lookups scan that list in section order and return the first match, or null when nothing
 * matches.
 */
package com.valmeto.ilm.tdms.mapgen.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileEncodingUtil {

	private static List<Map<String, UDDTINIFile.INIProperty>> codepageProperties = new ArrayList<Map<String, UDDTINIFile.INIProperty>>();

	static {
		UDDTINIFile dbTypesIni = UDDTINIFile.getInstance("pmlocale.ini");
		for (String section : dbTypesIni.getAllSectionNames()) {
			codepageProperties.add(dbTypesIni.getProperties(section));
		}
	}

	/**
	 * Compares against each section's Name exactly (case-sensitive) and returns that section's ID.
	 */
	public static String getEncodingIDFromName(String encodingName) {
		for (Map<String, UDDTINIFile.INIProperty> map : codepageProperties) {
			if (map.get("Name").getPropValue().equals(encodingName)) {
				return map.get("ID").getPropValue();
			}

		}
		return null;
	}

	/**
	 * Returns the matching section's whole property map.
	 */
	public static Map<String, UDDTINIFile.INIProperty> getPropertiesForEncodingID(String encodingID) {
		for (Map<String, UDDTINIFile.INIProperty> map : codepageProperties) {
			if (map.get("ID").getPropValue().equals(encodingID)) {
				return map;
			}

		}
		return null;
	}
}
