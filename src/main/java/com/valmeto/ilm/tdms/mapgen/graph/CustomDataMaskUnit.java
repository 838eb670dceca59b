/*
 * Adds a mapplet path and rule name to the inherited unit state and marks the unit type as CUSTOM
 * at construction, with value equality over the rule, the path and the inherited session
 * properties.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

/** Unit encapsulating all the necessary information to generate custom data masking transformations
 */
public class CustomDataMaskUnit extends DataMaskUnit {
	private final String mappletPath;
	
	private final String ruleName;

	public CustomDataMaskUnit(String mappletPath, String ruleName) {
		super();
		this.unitType = Type.CUSTOM;
		this.mappletPath = mappletPath;
		this.ruleName = ruleName;
	}

	public String getMappletPath() {
		return mappletPath;
	}

	public String getRuleName() {
		return ruleName;
	}
	
	/**
	 * Combines the same three fields that equals compares; unitType is in neither method, and
	 * equals relies on its exact class check instead.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ruleName == null) ? 0 : ruleName.hashCode());
		result = prime * result + ((mappletPath == null) ? 0 : mappletPath.hashCode());
		result = prime * result + ((sessionPropertiesMap == null) ? 0 : sessionPropertiesMap.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// getClass rather than instanceof means a subclass instance never equals a
		// CustomDataMaskUnit, which keeps equals symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}
		CustomDataMaskUnit other = (CustomDataMaskUnit) obj;
		if (ruleName == null) {
			if (other.ruleName != null) {
				return false;
			}
		} else if (!ruleName.equals(other.ruleName)) {
			return false;
		}
		if (mappletPath == null) {
			if (other.mappletPath != null) {
				return false;
			}
		} else if (!mappletPath.equals(other.mappletPath)) {
			return false;
		}
		// Session properties take part in equality, so two units with the same rule and mapplet
		// but different session properties stay distinct in sets.
		if (sessionPropertiesMap == null) {
			if (other.sessionPropertiesMap != null) {
				return false;
			}
		} else if (!sessionPropertiesMap.equals(other.sessionPropertiesMap)) {
			return false;
		}
		return true;
	}
}
