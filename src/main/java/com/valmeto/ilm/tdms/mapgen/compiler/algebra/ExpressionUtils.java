/*
 * Static helpers that copy lists of expressions and lists of join-condition pairs by calling copy
 * on each element, returning null for a null list.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import java.util.ArrayList;
import java.util.List;

public class ExpressionUtils {
	public static List<Expression> copy(List<Expression> eList) {
		if (eList == null) {
			return null;
		}
		List<Expression> newEList = new ArrayList<Expression>();
		for (Expression e : eList) {
			newEList.add(e.copy());
		}
		return newEList;
	}

	public static List<Expression[]> copyJoinConditions(
			List<Expression[]> joinCondition) {
		if (joinCondition == null) {
			return null;
		}
		List<Expression[]> newEList = new ArrayList<Expression[]>();
		for (Expression[] e : joinCondition) {
			// Each pair must have at least two entries; only indexes 0 and 1 are copied, and a
			// shorter array throws ArrayIndexOutOfBoundsException.
			newEList.add(new Expression[] { e[0].copy(), e[1].copy() });
		}
		return newEList;
	}
}
