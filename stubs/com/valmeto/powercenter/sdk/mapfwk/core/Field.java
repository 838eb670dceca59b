/*
 * Stand-in for the outside mapping SDK's Field: a small working replacement,
 * written from the project's callers. A column of a source or target, or a port of a
 * transformation. Field objects keep identity semantics (they are used as map keys).
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.valmeto.powercenter.sdk.mapfwk.connection.SourceTargetType;

public class Field {
	private String name;
	private String businessName;
	private String description;
	private String dataType;
	private String precision;
	private String scale;
	private FieldKeyType keyType;
	private FieldType fieldType;
	private boolean notNull;
	private PortType portType;
	private boolean variable;
	private String expression;
	private String groupName;
	private SourceTargetType dataBaseType;
	private Properties fieldAttributes = new Properties();
	private final Map<String, Object> attributeValues = new LinkedHashMap<String, Object>();

	public Field(String name, String businessName, String description, String dataType, String precision,
			String scale, FieldKeyType keyType, FieldType fieldType, boolean notNull) {
		this(name, businessName, description, dataType, precision, scale, keyType, fieldType, notNull, null);
	}

	public Field(String name, String businessName, String description, String dataType, String precision,
			String scale, FieldKeyType keyType, FieldType fieldType, boolean notNull, PortType portType) {
		this.name = name;
		this.businessName = businessName;
		this.description = description;
		this.dataType = dataType;
		this.precision = precision;
		this.scale = scale;
		this.keyType = keyType;
		this.fieldType = fieldType;
		this.notNull = notNull;
		this.portType = portType;
	}

	/** A new Field with the same values (attributes copied), for a new port built from this one. */
	public Field copy() {
		Field f = new Field(name, businessName, description, dataType, precision, scale, keyType, fieldType, notNull,
				portType);
		f.variable = variable;
		f.expression = expression;
		f.groupName = groupName;
		f.dataBaseType = dataBaseType;
		f.fieldAttributes.putAll(fieldAttributes);
		f.attributeValues.putAll(attributeValues);
		return f;
	}

	/** A new port with this field's definition only (no expression, direction or attributes). */
	Field newPort() {
		Field f = new Field(name, businessName, description, dataType, precision, scale, keyType, fieldType, notNull);
		f.variable = variable;
		f.dataBaseType = dataBaseType;
		return f;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getPrecision() {
		return precision;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public FieldKeyType getKeyType() {
		return keyType;
	}

	public void setKeyType(FieldKeyType keyType) {
		this.keyType = keyType;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

	public boolean isNotNull() {
		return notNull;
	}

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	/** Direction of the port; null for source and target columns. */
	public PortType getPortType() {
		return portType;
	}

	public void setPortType(PortType portType) {
		this.portType = portType;
	}

	public boolean isVariable() {
		return variable;
	}

	public void setVariable(boolean variable) {
		this.variable = variable;
	}

	/** Expression of an output or variable port; null for plain ports. */
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	/** Group of a multi-group source or target this column belongs to; null otherwise. */
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/** Database type of the source or target that owns this column. */
	public SourceTargetType getDataBaseType() {
		return dataBaseType;
	}

	public void setDataBaseType(SourceTargetType dataBaseType) {
		this.dataBaseType = dataBaseType;
	}

	/** The live attributes of this field. */
	public Properties getFieldAttributes() {
		return fieldAttributes;
	}

	public void setFieldAttributes(Properties fieldAttributes) {
		this.fieldAttributes = new Properties();
		if (fieldAttributes != null)
			this.fieldAttributes.putAll(fieldAttributes);
	}

	/** The live free attribute values of this port (e.g. SQLT_PORT_ATTRIBUTE). */
	public Map<String, Object> getAttributeValues() {
		return attributeValues;
	}

	public void setAttributeValues(String name, Object value) {
		attributeValues.put(name, value);
	}

	@Override
	public String toString() {
		return name;
	}
}
