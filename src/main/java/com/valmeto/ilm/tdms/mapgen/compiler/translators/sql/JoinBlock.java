/*
 * A join node in the SQL relation tree: two child relations, a join type, and a list of expression
 * arrays as the join condition. copy duplicates the whole subtree, so the copy can be changed
 * without touching the source.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators.sql;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ExpressionUtils;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;

import java.util.List;

public class JoinBlock extends SQLRelation {

	private SQLRelation left, right;

	private JoinType joinType;

	private List<Expression[]> joinCondition;

	public SQLRelation getLeft() {
		return left;
	}

	public void setLeft(SQLRelation left) {
		this.left = left;
	}

	public SQLRelation getRight() {
		return right;
	}

	public void setRight(SQLRelation right) {
		this.right = right;
	}

	public JoinType getJoinType() {
		return joinType;
	}

	public void setJoinType(JoinType joinType) {
		this.joinType = joinType;
	}

	public List<Expression[]> getJoinCondition() {
		return joinCondition;
	}

	public void setJoinCondition(List<Expression[]> joinCondition) {
		this.joinCondition = joinCondition;
	}

	@Override
	public SQLRelation copy() {
		JoinBlock jb = new JoinBlock();
		// Each child is copied through its own copy, so the whole subtree is duplicated; a null
		// child stays null instead of failing.
		jb.setLeft((left == null) ? null : left.copy());
		jb.setRight((right == null) ? null : right.copy());
		jb.setJoinType(joinType);
		
		jb.setJoinCondition(ExpressionUtils.copyJoinConditions(joinCondition));
		return jb;
	}

	@Override
	public SQLRelationKind getKind() {
		return SQLRelationKind.JOIN;
	}

}
