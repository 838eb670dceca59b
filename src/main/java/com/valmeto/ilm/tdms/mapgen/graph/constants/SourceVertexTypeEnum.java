/*
 * Holds the ENTITY and GROUP source vertex kinds, looked up by name.
 */
package com.valmeto.ilm.tdms.mapgen.graph.constants;

public enum SourceVertexTypeEnum {
	ENTITY, GROUP;

	public static SourceVertexTypeEnum getEnumForName(String dbName) {
		for(SourceVertexTypeEnum value : SourceVertexTypeEnum.values()) {
			if(value.name().equalsIgnoreCase(dbName)) {
				return value;
			}
		}
		// Matching ignores case; any unmatched or null name returns null instead of throwing.
		return null;
	}
}
