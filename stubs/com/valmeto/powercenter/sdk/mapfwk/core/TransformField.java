/*
 * Stand-in for the outside mapping SDK's TransformField: a small working replacement,
 * written from the project's callers. An output (or variable) port of an expression-like
 * transformation: a Field plus the expression that computes it.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

public class TransformField {
	private final Field field;

	public TransformField(String name, String dataType, String precision, String scale, String expression) {
		this.field = new Field(name, name, "", dataType, precision, scale, FieldKeyType.NOT_A_KEY, FieldType.TRANSFORM,
				false, PortType.OUTPUT);
		this.field.setExpression(expression);
	}

	/** Wraps an existing (live) port. */
	public TransformField(Field field) {
		this.field = field;
	}

	/** The live port. */
	public Field getField() {
		return field;
	}

	public String getExpression() {
		return field.getExpression();
	}

	public PortType getPortType() {
		return field.getPortType();
	}

	public void setPortType(PortType portType) {
		field.setPortType(portType);
		field.setVariable(portType == PortType.LOCAL_VARIABLE);
	}
}
