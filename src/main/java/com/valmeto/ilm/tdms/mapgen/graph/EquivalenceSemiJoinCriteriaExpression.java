/*
 * Semi-join between two operands over the field pairs of a constraint edge. The operands can each
 * be a vertex, a criteria or a nested expression, and are rendered recursively into text. Equality
 * and hash code add the joining edge to the operands and operator.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.tdms.mapgen.utils.Pair;

public class EquivalenceSemiJoinCriteriaExpression<EXP1,EXP2>  extends EquivalenceCriteriaExpression<EXP1, EXP2>{

	/**
	 * Supplies the field pairs in the rendered text and is part of equality.
	 */
	public ConstraintEdge joiningEdge;
	
	public EquivalenceSemiJoinCriteriaExpression(EXP1 exp1, 
			EXP2 exp2, ConstraintEdge joiningEdge) {
		this.operator = GraphOperators.SEMI_JOIN;
		this.expression1 = exp1;
		this.expression2 = exp2;
		this.joiningEdge = joiningEdge;
		
	}

	/**
	 * The hash starts from the parent's hash, which already covers both operands and the operator;
	 * they are mixed in again together with the edge, so this stays consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((expression1 == null) ? 0 : expression1.hashCode());
		result = prime * result
				+ ((expression2 == null) ? 0 : expression2.hashCode());
		result = prime * result
				+ ((joiningEdge == null) ? 0 : joiningEdge.hashCode());
		result = prime * result
				+ ((operator == null) ? 0 : operator.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The parent already checks the class, both operands and the operator; the checks repeated
		// below change nothing, and joiningEdge is the only added condition.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		EquivalenceSemiJoinCriteriaExpression<?, ?> other = (EquivalenceSemiJoinCriteriaExpression<?, ?>) obj;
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
		if (joiningEdge == null) {
			if (other.joiningEdge != null) {
				return false;
			}
		} else if (!joiningEdge.equals(other.joiningEdge)) {
			return false;
		}
		if (operator != other.operator) {
			return false;
		}
		return true;
	}

	/**
	 * Requires a non-null joiningEdge. Example: operands S1 and S2 with one pair ID/CUST_ID render
	 * as "S1 SEMI_JOIN( ID-CUST_ID )S2", and a second pair A/B adds " A-B " inside the
	 * parentheses. An operand of any other type adds no text.
	 */
	@Override
	public String getEquivalenceCriteria() {
		 StringBuffer bffr = new StringBuffer();
		 
		 if(expression1 instanceof SourceVertex){
			 SourceVertex v1 = (SourceVertex) expression1;
			 bffr.append(v1.getSourceName());
		 }else  	if(expression1 instanceof Criteria){
			 Criteria c1 = (Criteria) expression1;
			 bffr.append(c1.getCriteriaName());
		 }else if(expression1 instanceof EquivalenceCriteriaExpression){
			 EquivalenceCriteriaExpression<?, ?> exp1 = (EquivalenceCriteriaExpression<?, ?>)expression1;
			 bffr.append(exp1.getEquivalenceCriteria());
		 }
		 
		 String fieldPair = "";
		 for(Pair<String, String> pair : joiningEdge.fieldPairs){
			 fieldPair = fieldPair.concat(new StringBuilder(" ").append(pair.first).append("-").append(pair.second).append(" ").toString());
		 }
		 
		 bffr.append(new StringBuilder(" ").append(operator.name()).append("(")
				 	.append(fieldPair).append(")").toString());
		 
		 if(expression2 instanceof SourceVertex){
			 SourceVertex v2 = (SourceVertex) expression2;
			 bffr.append(v2.getSourceName());
		 }else  	if(expression2 instanceof Criteria){
			 Criteria c2 = (Criteria) expression2;
			 bffr.append(c2.getCriteriaName());
		 }else if(expression2 instanceof EquivalenceCriteriaExpression){
			 EquivalenceCriteriaExpression<?, ?> exp2 = (EquivalenceCriteriaExpression<?, ?>)expression2;
			 bffr.append(exp2.getEquivalenceCriteria());
		 }
		 
		return bffr.toString();
	}


}
