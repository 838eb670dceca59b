/*
 * Holds the MAJOR and MINOR behaviors, looked up by name.
 */
package com.valmeto.ilm.tdms.mapgen.graph.constants;

public enum ConstraintBehaviorEnum {
	MAJOR, MINOR;

	public static ConstraintBehaviorEnum getEnumForName(String dbName) {
		for(ConstraintBehaviorEnum value : ConstraintBehaviorEnum.values()) {
			if(value.name().equalsIgnoreCase(dbName)) {
				return value;
			}
		}
		// Matching ignores case; any unmatched or null name returns null instead of throwing.
		return null;
	}
}
