package com.valmeto.ilm.tdms.mapgen.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An INI file of [section] blocks of key=value lines, read once per file name. Like UDTUtils, the
 * file is looked up under ${basedir}/config first, then on the class path; a missing file gives
 * an empty instance. Sections keep the order of the file; sections without both Name and ID are
 * left out, since their users look up each section by those keys. Lines starting with ; or # are
 * comments.
 */
public class UDDTINIFile {

	private static final Map<String, UDDTINIFile> instances = new HashMap<String, UDDTINIFile>();

	private final Map<String, Map<String, INIProperty>> sections = new LinkedHashMap<String, Map<String, INIProperty>>();

	public static class INIProperty {
		private final String propName;
		private final String propValue;

		public INIProperty(String propName, String propValue) {
			this.propName = propName;
			this.propValue = propValue;
		}

		public String getPropName() {
			return propName;
		}

		public String getPropValue() {
			return propValue;
		}
	}

	public static synchronized UDDTINIFile getInstance(String fileName) {
		UDDTINIFile ini = instances.get(fileName);
		if (ini == null) {
			ini = new UDDTINIFile();
			try (InputStream in = open(fileName)) {
				if (in != null) {
					ini.read(in);
				}
			} catch (Exception e) {
				// an unreadable file is taken as an empty one
			}
			instances.put(fileName, ini);
		}
		return ini;
	}

	private static InputStream open(String fileName) throws Exception {
		File file = new File(System.getProperty("basedir") + File.separator + "config" + File.separator + fileName);
		if (file.isFile()) {
			return new FileInputStream(file);
		}
		return UDDTINIFile.class.getClassLoader().getResourceAsStream(fileName);
	}

	private void read(InputStream in) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		Map<String, INIProperty> current = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				current = new LinkedHashMap<String, INIProperty>();
				sections.put(line.substring(1, line.length() - 1).trim(), current);
			} else if (current != null && line.indexOf('=') > 0) {
				int eq = line.indexOf('=');
				String key = line.substring(0, eq).trim();
				current.put(key, new INIProperty(key, line.substring(eq + 1).trim()));
			}
		}
		sections.values().removeIf(props -> !props.containsKey("Name") || !props.containsKey("ID"));
	}

	public Set<String> getAllSectionNames() {
		return sections.keySet();
	}

	public Map<String, INIProperty> getProperties(String sectionName) {
		return sections.get(sectionName);
	}
}
