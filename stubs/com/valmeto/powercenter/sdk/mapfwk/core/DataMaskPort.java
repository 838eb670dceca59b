/*
 * Stand-in for the outside mapping SDK's DataMaskPort: a small working replacement,
 * written from the project's callers. One masked port of a data masking transformation with
 * its declaration (type, technique, precision, scale, seed) and the rules added to it.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.List;

public class DataMaskPort {
	private final String name;
	private String dataType;
	private String maskType;
	private String precision;
	private String scale;
	private String seed;
	private String special;
	private String dmoPortType;
	private final List<DataMask.MaskRule> masks = new ArrayList<DataMask.MaskRule>();

	public DataMaskPort(String name, String dataType, String maskType, String precision, String scale, String seed,
			String special, String dmoPortType) {
		this.name = name;
		this.dataType = dataType;
		this.maskType = maskType;
		this.precision = precision;
		this.scale = scale;
		this.seed = seed;
		this.special = special;
		this.dmoPortType = dmoPortType;
	}

	public void addExpressionMask(DataMask.MaskExpression maskExpression) {
		DataMask.MaskRule rule = new DataMask.MaskRule("ExpressionMask");
		rule.getParams().put("expression", maskExpression);
		masks.add(rule);
	}

	public void addMask(DataMask.MaskRule rule) {
		masks.add(rule);
	}

	/** The live list of rules, in the order they were added. */
	public List<DataMask.MaskRule> getMasks() {
		return masks;
	}

	public String getName() {
		return name;
	}

	public String getDataType() {
		return dataType;
	}

	public String getMaskType() {
		return maskType;
	}

	public String getPrecision() {
		return precision;
	}

	public String getScale() {
		return scale;
	}

	public String getSeed() {
		return seed;
	}

	public String getSpecial() {
		return special;
	}

	public String getDmoPortType() {
		return dmoPortType;
	}
}
