/*
 * Stand-in for the outside mapping SDK's MappingVariable: a small working replacement,
 * written from the project's callers. A mapping variable or parameter.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class MappingVariable {
	private final String dataType;
	private final String defaultValue;
	private final String description;
	private final boolean isParam;
	private final String name;
	private final String precision;
	private final String scale;
	private final boolean userDefined;

	public MappingVariable(String dataType, String defaultValue, String description, boolean isParam, String name,
			String precision, String scale, boolean userDefined) {
		this.dataType = dataType;
		this.defaultValue = defaultValue;
		this.description = description;
		this.isParam = isParam;
		this.name = name;
		this.precision = precision;
		this.scale = scale;
		this.userDefined = userDefined;
	}

	public String getDataType() {
		return dataType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public boolean isParam() {
		return isParam;
	}

	public String getName() {
		return name;
	}

	public String getPrecision() {
		return precision;
	}

	public String getScale() {
		return scale;
	}

	public boolean isUserDefined() {
		return userDefined;
	}
}
