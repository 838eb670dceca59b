/*
 * Null-safe membership checks of column names against a list or set of source columns; a null
 * argument gives false, and each Set overload copies the set into a list and delegates to the List
 * version.
 */
package com.valmeto.ilm.tdms.mapgen.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CompositeKeyUtils {

	/**
	 * Exact, case-sensitive match through List.contains.
	 */
	public boolean contains(List<String> srcColumns, String columnName) {
		if (columnName == null || srcColumns == null) {
			return false;
		}
		if (srcColumns.contains(columnName)) {
			return true;
		}
		return false;
	}

	public boolean containsAtleastOne(List<String> srcColumns, List<String> columns) {
		if (columns == null || srcColumns == null) {
			return false;
		}
		for (String column : columns) {
			if (contains(srcColumns, column)) {
				return true;
			}
		}
		return false;
	}

	public boolean containsAtleastOne(Set<String> srcColumns, List<String> columns) {
		if (columns == null || srcColumns == null) {
			return false;
		}
		List<String> listColumns = new ArrayList<String>(srcColumns);
		return containsAtleastOne(listColumns, columns);
	}
	
	/**
	 * An empty but non-null columns list gives true, while containsAtleastOne gives false for it.
	 */
	public boolean containsAll(List<String> srcColumns, List<String> columns) {
		if (columns == null || srcColumns == null) {
			return false;
		}
		for (String column : columns) {
			if (!contains(srcColumns, column)) {
				return false;
			}
		}
		return true;
	}

	public boolean containsAll(Set<String> srcColumns, List<String> columns) {
		if (columns == null || srcColumns == null) {
			return false;
		}
		List<String> listColumns = new ArrayList<String>(srcColumns);
		return containsAll(listColumns, columns);
	}
}
