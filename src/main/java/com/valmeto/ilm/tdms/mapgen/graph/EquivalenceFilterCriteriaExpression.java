package com.valmeto.ilm.tdms.mapgen.graph;

/**
 * Always FILTER, with a SourceVertex on the left and a Criteria on the right.
 */
public class EquivalenceFilterCriteriaExpression extends
		EquivalenceCriteriaExpression {

	/**
	 * 
	 * expression1 FILTER expression2
	 * 
	 * like S1 FILTER S2.NAME='JAMES' where 'S1' is a vertex and 'S2.NAME="JAMES"' is filter expression.
	 */
	public EquivalenceFilterCriteriaExpression(
			SourceVertex v, Criteria c) {
		this.operator = GraphOperators.FILTER;
		expression1 = v;
		expression2 = c;
	}
	
	/**
	 * The casts hold because the constructor fixes the operand types. Renders as "S1 FILTER
	 * <criteria name>".
	 */
	@Override
	public String getEquivalenceCriteria() {
		StringBuffer bffr = new StringBuffer();
		
		bffr.append(((SourceVertex) expression1).getSourceName());
		bffr.append(new StringBuilder(" ").append(operator.name()).append(" ").toString());
		bffr.append(((Criteria) expression2).getCriteriaName());
		
		
		return bffr.toString();
	}
	
	

}
