/*
 * A two-child operator whose children are added left then right at construction; the set operation
 * it performs is stored separately.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

public class SetOperator extends Operator {

	public enum SetOperation {
		SET_UNION, INTERSECT, MINUS, BAG_UNION
	}
	private SetOperator.SetOperation op;

	/**
	 * The operation starts out null, so setSetOperation must be called before getDescription,
	 * which reads its name.
	 */
	public SetOperator(EquivalenceClassReference leftChild, EquivalenceClassReference rightChild) {
		getChildren().add(leftChild);
		getChildren().add(rightChild);
	}
	
	@Override
	public Opcode getOpcode() {
		return Opcode.SETOP;
	}
	
	public void setSetOperation(SetOperator.SetOperation op) {
		this.op = op;
	}
	
	public SetOperator.SetOperation getSetOperation() {
		return this.op;
	}
	
	@Override
	public String getDescription()
	{
		return getSetOperation().name();
	}
}
