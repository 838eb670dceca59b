/*
 * Describes one column of a data source table: table, name, business name, data type, integer
 * precision and scale, key flag, and an optional message that marks the column as bad. The copy
 * constructor duplicates every field. isBadField derives badness from whether the message getter
 * returns non-empty text.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

public class DatasourceField {

	private String tableName;
	/**
	 * The "" defaults keep the asserts in getName and getDataType satisfied for a new instance;
	 * the business name getter separately maps null to "".
	 */
	private String name = "";
	private String businessName = "";
	private String dataType = "";
	private int prec;
	private int scale;
	private String badFieldMessage;
	private boolean key;

	public DatasourceField() {

	}

	public DatasourceField(DatasourceField other) {
		this.tableName = other.tableName;
		this.name = other.name;
		this.businessName = other.businessName;
		this.dataType = other.dataType;
		this.prec = other.prec;
		this.scale = other.scale;
		this.badFieldMessage = other.badFieldMessage;
		this.key = other.key;
	}

	public String getName() {
		assert name != null;
		return name;
	}

	public void setKey(boolean key) {
		this.key = key;
	}

	public boolean getKey() {
		return this.key;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBusinessName() {
		return businessName == null ? "" : businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getDataType() {
		assert dataType != null;
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getPrecision() {
		return prec;
	}

	public void setPrecision(int prec) {
		this.prec = prec;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getBadFieldMessage() {
		return badFieldMessage == null ? "" : badFieldMessage;
	}

	public void setBadFieldMessage(String badFieldMessage) {
		this.badFieldMessage = badFieldMessage;
	}

	/**
	 * getBadFieldMessage maps null to "", so a field with no message or an empty one is not bad,
	 * while any other text, even a single space, marks it bad.
	 */
	public boolean isBadField() {
		return !"".equals(getBadFieldMessage());
	}

	@Override
	public String toString() {
		// For example name ID, type number, scale 0 and precision 10 give "ID number scale=0
		// prec=10".
		return getName() + " " + getDataType() + " scale=" + getScale()
				+ " prec=" + getPrecision();
	}
}
