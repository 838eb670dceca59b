/*
 * Extends the base masking unit with a link to its rule graph, a many-to-many join type and a join
 * condition that is rewritten when set. Each equality in the condition is rewritten so the master
 * column comes first, and the master is the input port whose source vertex is the unit's output
 * source vertex.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.graph.constants.JoinBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class AdvancedDataMaskUnit extends DataMaskUnit {

	private AdvancedRuleGraph ruleGraphReference;

	private String joinCondition;

	/**
	 * Starts as MANY_TO_MANY, and no setter here changes it.
	 */
	private JoinBehavior joinType = JoinBehavior.MANY_TO_MANY;

	public AdvancedDataMaskUnit() {
		super();
		unitType = Type.ADVANCED;
	}

	public AdvancedRuleGraph getRuleGraphReference() {
		return ruleGraphReference;
	}

	public void setRuleGraphReference(
			AdvancedRuleGraph ruleGraphReference) {
		this.ruleGraphReference = ruleGraphReference;
	}

	public String getJoinCondition() {
		return joinCondition;
	}

	/**
	 * Null or blank input returns early and keeps the condition already stored.
	 */
	public void setJoinCondition(String joinCondition) {

		if (joinCondition == null || joinCondition.trim().isEmpty())
			return;

		List<String> joinExp = new ArrayList<String>();
		List<String> outJoinExp = new ArrayList<String>();

		// The split is on the exact, case-sensitive text " AND ". Each part must yield two tokens,
		// or nextToken throws NoSuchElementException.
		joinExp.addAll(Arrays.asList(joinCondition.split(" AND ")));

		for (String joinSubExp : joinExp) {
			StringTokenizer token = new StringTokenizer(joinSubExp, " =");
			String first = token.nextToken();
			String second = token.nextToken();
			String master = second;
			String detail = first;
			SourceVertex masterSV = getOutputSourceVertex();
			// Example: for "A = B", if input port A reads from the output source vertex the pair
			// stays "A = B", otherwise it becomes "B = A". If several input ports are named A, the
			// last one decides.
			for (DataPort port : maskingPorts) {
				if (port.getDataMaskPortType() == DataMaskPortType.INPUT
						&& port.getName().equals(first)) {
					if (((InputDataPort) port).getSourceVertex().equals(
							masterSV)) {
						master = first;
						detail = second;
					} else {
						master = second;
						detail = first;
					}
				}
			}
			outJoinExp.add(master + " = " + detail);
		}

		StringBuffer buffer = new StringBuffer();
		boolean isFirstIteration = true;
		for (String outSubEx : outJoinExp) {
			if (!isFirstIteration)
				buffer.append(" AND ");
			else
				isFirstIteration = false;
			buffer.append(outSubEx);
		}
		this.joinCondition = buffer.toString();
	}

	public JoinBehavior getJoinType() {
		return joinType;
	}

}
