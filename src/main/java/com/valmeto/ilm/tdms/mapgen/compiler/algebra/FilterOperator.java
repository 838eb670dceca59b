/*
 * Unary FILTER operator holding one condition expression, which getAllExpressions adds after
 * whatever the parent collects.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.Collection;

public class FilterOperator extends UnaryOperator {

	private Expression condition;

	public FilterOperator(EquivalenceClassReference child) {
		super(child);
	}

	@Override
	public Opcode getOpcode() {
		return Opcode.FILTER;
	}

	public void setCondition(Expression condition) {
		this.condition = condition;
	}

	public Expression getCondition() {
		return condition;
	}

	@Override
	public void getAllExpressions(Collection<Expression> expressions)
			throws SystemException {
		super.getAllExpressions(expressions);
		// The condition is added even if it was never set, so the collection can receive null.
		expressions.add(condition);
	}

	@Override
	public String getDescription() {
		// Always an empty description.
		return "";
	}
}
