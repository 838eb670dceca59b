/*
 * A set-operation node joins two child relations with a SetOperator.SetOperation. copy duplicates
 * both children through their own copy, keeps a null child null, and reuses the same operation
 * value. The kind is always SET.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators.sql;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SetOperator;

public class SetBlock extends SQLRelation {

	private SQLRelation left, right;

	private SetOperator.SetOperation setOp;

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

	public SetOperator.SetOperation getSetOperation() {
		return setOp;
	}

	public void setSetOperation(SetOperator.SetOperation setOp) {
		this.setOp = setOp;
	}

	@Override
	public SQLRelation copy() {
		SetBlock sb = new SetBlock();
		sb.setLeft((left == null) ? null : left.copy());
		sb.setRight((right == null) ? null : right.copy());
		sb.setSetOperation(setOp);
		return sb;
	}

	@Override
	public SQLRelationKind getKind() {
		return SQLRelationKind.SET;
	}
}
