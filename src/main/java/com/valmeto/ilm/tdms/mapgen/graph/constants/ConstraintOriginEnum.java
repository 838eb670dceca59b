/*
 * Holds the PHYSICAL and LOGICAL origins, looked up by name.
 */
package com.valmeto.ilm.tdms.mapgen.graph.constants;

public enum ConstraintOriginEnum {
	PHYSICAL, LOGICAL;

	public static ConstraintOriginEnum getEnumForName(String dbName) {
		for(ConstraintOriginEnum value : ConstraintOriginEnum.values()) {
			if(value.name().equalsIgnoreCase(dbName)) {
				return value;
			}
		}
		// Matching ignores case; any unmatched or null name returns null instead of throwing.
		return null;
	}
}
