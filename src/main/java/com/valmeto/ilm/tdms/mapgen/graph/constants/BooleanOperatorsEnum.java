/*
 * Holds the boolean operators AND and OR, looked up by name.
 */
package com.valmeto.ilm.tdms.mapgen.graph.constants;

public enum BooleanOperatorsEnum {
	AND, OR;

	public static BooleanOperatorsEnum getEnumForName(String dbName) {
		for(BooleanOperatorsEnum value : BooleanOperatorsEnum.values()) {
			if(value.name().equalsIgnoreCase(dbName)) {
				return value;
			}
		}
		// Matching ignores case, so "and" gives AND; unknown or null names give null.
		return null;
	}
}
