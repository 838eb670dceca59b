/*
 * Base of a binary expression "expression1 operator expression2" whose operands may be vertices,
 * criteria or nested expressions; subclasses set the operator and render the text in
 * getEquivalenceCriteria. Equality and hash code cover both operands and the operator, and
 * equality also requires the exact same class.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

public abstract class  EquivalenceCriteriaExpression<EXP1,EXP2>  {

	public EXP1 expression1;
	public EXP2 expression2;
	public GraphOperators operator;	
	
	/**
	 * Follows expression2 down through nested expressions until it reaches a Criteria. expression1
	 * is never inspected. Example: A SEMI_JOIN (B FILTER c) returns c, while an expression whose
	 * right side is a vertex returns null.
	 */
	public Criteria getFilterCriteria(){
		
		if(expression2 == null){
			return null;
		}
		
		if(expression2 instanceof Criteria){
			return (Criteria)expression2;
		}
		
		if(expression2 instanceof EquivalenceCriteriaExpression){
			return ((EquivalenceCriteriaExpression)expression2).getFilterCriteria();
		}
		
		return null;
	}
	
	
	public abstract String getEquivalenceCriteria();


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((expression1 == null) ? 0 : expression1.hashCode());
		result = prime * result
				+ ((expression2 == null) ? 0 : expression2.hashCode());
		result = prime * result
				+ ((operator == null) ? 0 : operator.hashCode());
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
		// Exact class comparison, so a filter and a semi-join with the same operands are never
		// equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		EquivalenceCriteriaExpression<?, ?> other = (EquivalenceCriteriaExpression<?, ?>) obj;
		if (expression1 == null) {
			if (other.expression1 != null) {
				return false;
			}
		} else if (!expression1.equals(other.expression1)) {
			return false;
		}
		if (expression2 == null) {
			if (other.expression2 != null) {
				return false;
			}
		} else if (!expression2.equals(other.expression2)) {
			return false;
		}
		if (operator != other.operator) {
			return false;
		}
		return true;
	}

}
