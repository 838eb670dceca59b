package com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ConstantExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FilterOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FunctionExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.VariableExpression;

/** Operators built apart from equal expressions are recognised as duplicates, and only those. */
class EquivalenceCheckerTest {

	private final EquivalenceClass left = new EquivalenceClass();
	private final EquivalenceClass right = new EquivalenceClass();

	@Test
	void filterWithCopiedConditionIsEquivalent() {
		Expression condition = new FunctionExpression("AND", Arrays.asList(
				new FunctionExpression("ISNULL", Arrays.asList(new FieldAccessExpression(0, "A"))),
				new VariableExpression("$$P", QualifiedType.INTEGER_TYPE), new ConstantExpression("1", QualifiedType.INTEGER_TYPE)));
		assertTrue(EquivalenceChecker.isEquivalent(filter(condition), filter(condition.copy())));
		assertFalse(EquivalenceChecker.isEquivalent(filter(condition), filter(new ConstantExpression("1", QualifiedType.INTEGER_TYPE))));
	}

	@Test
	void joinsMatchOnlyWhenEachConditionReadsTheSameSides() {
		assertTrue(EquivalenceChecker.isEquivalent(join(0, 1), join(0, 1)));
		assertFalse(EquivalenceChecker.isEquivalent(join(0, 1), join(1, 0)));
	}

	private Operator filter(Expression condition) {
		FilterOperator op = new FilterOperator(ecr(left));
		op.setCondition(condition);
		return inOwnClass(op);
	}

	private Operator join(int first, int second) {
		JoinOperator op = new JoinOperator(ecr(left), ecr(right));
		op.setJoinType(JoinType.SEMI);
		op.getJoinConditions().add(new Expression[] { new FieldAccessExpression(first, "ID"), new FieldAccessExpression(second, "ID") });
		return inOwnClass(op);
	}

	private static Operator inOwnClass(Operator op) {
		EquivalenceClass ec = new EquivalenceClass();
		ec.getOperators().add(op);
		op.setEquivalenceClass(ec);
		return op;
	}

	private static EquivalenceClassReference ecr(EquivalenceClass ec) {
		EquivalenceClassReference ecr = new EquivalenceClassReference();
		ecr.setEquivalenceClass(ec);
		return ecr;
	}
}
