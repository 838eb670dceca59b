/*
 * Binary JOIN operator over a left and a right child, holding a list of expression pairs as join
 * conditions, a join type and several sort flags. The constructor fixes the child order, starts
 * with no conditions and an INNER join, and selects all fields. getAllExpressions flattens each
 * condition pair into the collection after the parent's expressions.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JoinOperator extends Operator {

	/**
	 * Each array is read at indexes 0 and 1 by getAllExpressions and by
	 * ExpressionUtils.copyJoinConditions.
	 */
	private List<Expression[]> joinConditions; // list of expression pairs
	private JoinType joinType;
	/**
	 * preSorted and makePreSorted default to false and are set independently; nothing here links
	 * them.
	 */
	private boolean preSorted;
	private boolean makePreSorted;

	/**
	 * Set together by setNeedSorting, one flag per child.
	 */
	private boolean sortLeft;
	private boolean sortRight;

	private boolean selectAllFields;

	public boolean isSelectAllFields() {
		return selectAllFields;
	}

	public void setSelectAllFields(boolean selectAllFields) {
		this.selectAllFields = selectAllFields;
	}

	public JoinOperator(EquivalenceClassReference leftChild,
			EquivalenceClassReference rightChild) {
		// The left child is added first, so it sits at index 0 of getChildren and the right child
		// at index 1.
		getChildren().add(leftChild);
		getChildren().add(rightChild);
		joinConditions = new ArrayList<Expression[]>();
		joinType = JoinType.INNER;
		this.selectAllFields = true;
	}

	@Override
	public Opcode getOpcode() {
		return Opcode.JOIN;
	}

	/**
	 * Returns the live list; conditions are added by appending pairs to it.
	 */
	public List<Expression[]> getJoinConditions() {
		return joinConditions;
	}

	public void setJoinType(JoinType joinType) {
		this.joinType = joinType;
	}

	public JoinType getJoinType() {
		return this.joinType;
	}

	public void setPreSorted(boolean preSorted) {
		this.preSorted = preSorted;
	}

	public boolean getPreSorted() {
		return this.preSorted;
	}

	public void setMakePreSorted(boolean makePreSorted) {
		this.makePreSorted = makePreSorted;
	}

	public boolean getMakePreSorted() {
		return this.makePreSorted;
	}

	@Override
	public void getAllExpressions(Collection<Expression> expressions)
			throws SystemException {
		super.getAllExpressions(expressions);

		// For conditions (a,b) and (c,d) the collection receives a, b, c, d in that order.
		for (Expression[] jc : joinConditions) {
			expressions.add(jc[0]);
			expressions.add(jc[1]);
		}
	}

	public void setNeedSorting(boolean sortLeft, boolean sortRight) {
		this.sortLeft = sortLeft;
		this.sortRight = sortRight;
	}

	public boolean needSortingLeft() {
		return this.sortLeft;
	}

	public boolean needSortingRight() {
		return this.sortRight;
	}

	@Override
	public String getDescription() {
		// The join type's name, for example "LEFT_OUTER".
		return getJoinType().name();
	}
}
