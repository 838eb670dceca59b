/*
 * Holds one mapping parameter's name, data type, precision, scale, default value and description,
 * all as strings fixed at construction.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

/**
 * A mapping parameter of the plan, with its PC data type, precision and scale as text.
 */
public class MappingParameter {

	private final String name;
	private final String datatype;
	/**
	 * Precision and scale stay text, so nothing here parses or checks them; a blank or non-numeric
	 * value passes through as given.
	 */
	private final String precision;
	private final String scale;
	private final String defaultvalue;
	private final String description;

	public MappingParameter(String name, String datatype, String precision, String scale,
			String defaultvalue, String description) {
		this.name = name;
		this.datatype = datatype;
		this.precision = precision;
		this.scale = scale;
		this.defaultvalue = defaultvalue;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDatatype() {
		return datatype;
	}

	public String getPrecision() {
		return precision;
	}

	public String getScale() {
		return scale;
	}

	public String getDefaultvalue() {
		return defaultvalue;
	}

	public String getDescription() {
		return description;
	}
}
