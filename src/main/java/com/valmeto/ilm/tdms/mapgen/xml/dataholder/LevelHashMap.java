/*
 * Stores values in a three-level tree keyed by dbd name, then source name, then source field name,
 * with each level a CaseInsensitiveHashMap. The add method creates missing levels on demand. The
 * remove and lookup methods walk down the levels and stop, returning null or an empty set, as soon
 * as a level is absent. The getValues methods flatten a subtree into a new HashSet each time they
 * are called.
 */
package com.valmeto.ilm.tdms.mapgen.xml.dataholder;

import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;

import java.util.HashSet;
import java.util.Set;

/* HashMap grouping source fields under sources and sources under dbds. */
public class LevelHashMap<T> {
	private CaseInsensitiveHashMap<CaseInsensitiveHashMap<CaseInsensitiveHashMap<T>>> map = new CaseInsensitiveHashMap<CaseInsensitiveHashMap<CaseInsensitiveHashMap<T>>>();
	
	/**
	 * Missing dbd and source levels are created before the value is put at the field level, so
	 * callers need no prior setup.
	 */
	public void add(String dbdName, String sourceName, String sourceFieldName, T val) {
		CaseInsensitiveHashMap<CaseInsensitiveHashMap<T>> dbdToSourcesMap = map.get(dbdName);
		if (null == dbdToSourcesMap) {
			dbdToSourcesMap = new CaseInsensitiveHashMap<CaseInsensitiveHashMap<T>>();
			map.put(dbdName, dbdToSourcesMap);
		}
		
		CaseInsensitiveHashMap<T> sourceFieldMap = dbdToSourcesMap.get(sourceName);
		if (null == sourceFieldMap) {
			sourceFieldMap = new CaseInsensitiveHashMap<T>();
			dbdToSourcesMap.put(sourceName, sourceFieldMap);
		}
		
		sourceFieldMap.put(sourceFieldName, val);
	}
	
	public void clear() {
		// The map is replaced rather than emptied, so a map obtained earlier from getDBDs keeps
		// its old contents.
		map = new CaseInsensitiveHashMap<CaseInsensitiveHashMap<CaseInsensitiveHashMap<T>>>();
	}
	
	public void removeDBD(String dbdName) {
		map.remove(dbdName);
	}
	
	/**
	 * Removing the last source or field leaves the now-empty parent map in place, so getSources or
	 * getSourceFields then return an empty map rather than null.
	 */
	public void removeSource(String dbdName, String sourceName) {
		CaseInsensitiveHashMap<CaseInsensitiveHashMap<T>> dbdToSourcesMap = map.get(dbdName);
		if (null != dbdToSourcesMap) {
			dbdToSourcesMap.remove(sourceName);
		}
	}
	
	public void removeSourceField(String dbdName, String sourceName, String sourceFieldName) {
		CaseInsensitiveHashMap<CaseInsensitiveHashMap<T>> dbdToSourcesMap = map.get(dbdName);
		if (null != dbdToSourcesMap) {
			CaseInsensitiveHashMap<T> sourceFieldMap = dbdToSourcesMap.get(sourceName);
			if (null != sourceFieldMap) {
				sourceFieldMap.remove(sourceFieldName);
			}
		}
	}
	
	/**
	 * Returns the internal map itself, so changes made through it alter this structure.
	 */
	public CaseInsensitiveHashMap<CaseInsensitiveHashMap<CaseInsensitiveHashMap<T>>> getDBDs() {
		return map;
	}
	
	public CaseInsensitiveHashMap<CaseInsensitiveHashMap<T>> getSources(String dbdName) {
		return map.get(dbdName);
	}
	
	public CaseInsensitiveHashMap<T> getSourceFields(String dbdName, String sourceName) {
		CaseInsensitiveHashMap<CaseInsensitiveHashMap<T>> dbdToSourcesMap = map.get(dbdName);

		if (null != dbdToSourcesMap) {
			return dbdToSourcesMap.get(sourceName);
		}
		
		return null;
	}
	
	/**
	 * Builds on getValuesFromDBD, which in turn builds on getValuesFromSource. Equal values
	 * collapse, so two fields both holding TRUE give a one-element set.
	 */
	public Set<T> getAllValues() {
		Set<T> ret = new HashSet<T>();
		
		for (String dbdName : map.keySet()) {
			ret.addAll(getValuesFromDBD(dbdName));
		}
		
		return ret;
	}
	
	public Set<T> getValuesFromDBD(String dbdName) {
		Set<T> ret = new HashSet<T>();
		
		CaseInsensitiveHashMap<CaseInsensitiveHashMap<T>> dbdToSourceMap = map.get(dbdName);
		
		if (null != dbdToSourceMap) {
			for (String sourceName : dbdToSourceMap.keySet()) {
				ret.addAll(getValuesFromSource(dbdName, sourceName));
			}
		}
		
		return ret;
	}
	
	public Set<T> getValuesFromSource(String dbdName, String sourceName) {
		Set<T> ret = new HashSet<T>();
		
		CaseInsensitiveHashMap<CaseInsensitiveHashMap<T>> dbdToSourceMap = map.get(dbdName);
		if (null != dbdToSourceMap) {
			CaseInsensitiveHashMap<T> sourceFieldMap = dbdToSourceMap.get(sourceName);
			if (null != sourceFieldMap) {
				for (T val : sourceFieldMap.values()) {
					ret.add(val);
				}
			}
		}

		return ret;
	}
	
	/**
	 * Returns null both when a level is missing and when the stored value is null, and callers
	 * cannot tell these two cases apart.
	 */
	public T getValueFromField(String dbdName, String sourceName, String sourceFieldName) {
		CaseInsensitiveHashMap<CaseInsensitiveHashMap<T>> dbdToSourceMap = map.get(dbdName);
		if (null != dbdToSourceMap) {
			CaseInsensitiveHashMap<T> sourceFieldMap = dbdToSourceMap.get(sourceName);
			if (null != sourceFieldMap) {
				return sourceFieldMap.get(sourceFieldName);
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		// Output holds "dbd.source.field" paths in a HashSet, so their order is unspecified and
		// the stored values are not shown.
		Set<String> output = new HashSet<String>();
		for (String dbdName : map.keySet()) {
			CaseInsensitiveHashMap<CaseInsensitiveHashMap<T>> dbdToSourceMap = map.get(dbdName);
			for (String sourceName : dbdToSourceMap.keySet()) {
				CaseInsensitiveHashMap<T> sourceFieldMap = dbdToSourceMap.get(sourceName);
				for (String sourceFieldName : sourceFieldMap.keySet()) {
					output.add(dbdName + "." + sourceName + "." + sourceFieldName);
				}
			}
		}
		return output.toString();
	}
}
