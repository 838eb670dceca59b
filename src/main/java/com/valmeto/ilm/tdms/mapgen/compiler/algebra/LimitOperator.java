/*
 * Unary LIMIT operator with a Mode of count, modulo or percent and one value expression, which
 * getAllExpressions adds after the parent's expressions.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.Collection;

public class LimitOperator extends UnaryOperator {

	public static enum Mode {
		COUNT, MODULO, PERCENT;
	}

	private Mode mode;
	private Expression value;

	public LimitOperator(EquivalenceClassReference child) {
		super(child);
	}

	@Override
	public Opcode getOpcode() {
		return Opcode.LIMIT;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	/**
	 * Stores the single value read by getValue, whatever the mode.
	 */
	public void setCount(Expression count) {
		this.value = count;
	}

	public Expression getValue() {
		return value;
	}

	@Override
	public void getAllExpressions(Collection<Expression> expressions)
			throws SystemException {
		super.getAllExpressions(expressions);
		expressions.add(value);
	}

	@Override
	public String getDescription() {
		// Unset parts print as null, giving "null null" before mode and value are set; otherwise
		// the mode name, a space and the value's toString.
		return mode + " " + value;
	}
}
