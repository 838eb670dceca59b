/*
 * Builds small operator trees by hand: every operator sits alone in a fresh equivalence class and
 * reaches its inputs through references to classes. Filters and joins read the two shared classes
 * left and right, so two operators built in separate calls have the same inputs and differ only in
 * their conditions. Other tests compute a join's output names, let a plan graph group five
 * flat-file roots linked by cascade operators, and apply the semi-join reduction to nested semi
 * joins.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.CascadeDataMaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ConstantExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FilterOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FunctionExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ProjectOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.VariableExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.OutputFieldsComputer;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.ReduceASemiJoinBSemiJoinATransformation;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

/**
 * Operators built apart from equal expressions are recognised as duplicates, and only those; a
 * join names its output fields apart; a plan graph groups the targets that must share a session.
 */
class EquivalenceCheckerTest {

	/**
	 * Shared inputs, so equivalence then rests on the conditions alone.
	 */
	private final EquivalenceClass left = new EquivalenceClass();
	private final EquivalenceClass right = new EquivalenceClass();

	@Test
	void filterWithCopiedConditionIsEquivalent() {
		Expression condition = new FunctionExpression("AND", Arrays.asList(
				new FunctionExpression("ISNULL", Arrays.asList(new FieldAccessExpression(0, "A"))),
				new VariableExpression("$$P", QualifiedType.INTEGER_TYPE), new ConstantExpression("1", QualifiedType.INTEGER_TYPE)));
		// copy() gives a separate expression tree, so a match must come from equal structure, not
		// from the same object.
		assertTrue(EquivalenceChecker.isEquivalent(filter(condition), filter(condition.copy())));
		assertFalse(EquivalenceChecker.isEquivalent(filter(condition), filter(new ConstantExpression("1", QualifiedType.INTEGER_TYPE))));
	}

	@Test
	void joinsMatchOnlyWhenEachConditionReadsTheSameSides() {
		assertTrue(EquivalenceChecker.isEquivalent(join(0, 1), join(0, 1)));
		// Swapping which input each side of the condition reads breaks the match, even with the
		// same field name.
		assertFalse(EquivalenceChecker.isEquivalent(join(0, 1), join(1, 0)));
	}

	@Test
	void joinGivesEveryRightFieldANameOfItsOwn() throws Exception {
		JoinOperator op = new JoinOperator(ecr(project("ID").getEquivalenceClass()), ecr(project("ID", "ID_0").getEquivalenceClass()));
		op.setJoinType(JoinType.INNER);
		List<String> names = new ArrayList<String>();
		for (FieldBinding fb : OutputFieldsComputer.computeOutputFields(op))
			names.add(fb.getName());
		// Left ID is kept; right ID clashes and becomes ID_0; right ID_0 then clashes with that
		// and becomes ID_0_0.
		assertEquals(Arrays.asList("ID", "ID_0", "ID_0_0"), names);
	}

	@Test
	void cascadeGroupsSharingATargetLoadInOneSessionAndEveryTargetGetsOne() throws Exception {
		// Root 3's cascade shares root 2 with root 0's, so roots 0 to 3 form one group and 4
		// stands alone.
		assertEquals("[[0, 1, 2, 3], [4]]", parallelGroups("10", new int[] { 0, 1, 2 }, new int[] { 3, 2, 2 }));
		// With no shared root the two cascades stay apart as {0,1} and {2,3}, and 4 still gets a
		// group of its own.
		assertEquals("[[0, 1], [2, 3], [4]]", parallelGroups("2", new int[] { 0, 1, 1 }, new int[] { 2, 3, 3 }));
	}

	/** A SEMI JOIN (B SEMI JOIN A) on one key becomes A SEMI JOIN B, not A; on other keys it stays. */
	@Test
	void semiJoinBackAgainstTheLeftInputStillFiltersByTheMiddleInput() throws Exception {
		// a has ID and B_ID, b has ID; the inner join is b.ID = a.B_ID and the outer one a.B_ID =
		// inner.ID.
		Operator a = project("ID", "B_ID"), b = project("ID");
		List<Operator> reduced = new ReduceASemiJoinBSemiJoinATransformation("t2")
				.apply(null, semiJoin(a, semiJoin(b, a, "ID", "B_ID"), "B_ID", "ID"), new Memo());
		// The first result keeps a on the left and has b, not a, on the right.
		Operator join = reduced.get(0);
		assertEquals(Arrays.asList(a.getEquivalenceClass(), b.getEquivalenceClass()),
				Arrays.asList(join.getChildren().get(0).getEquivalenceClass(), join.getChildren().get(1).getEquivalenceClass()));
		// With the inner join on a.ID instead of a.B_ID the keys differ and the transformation
		// returns null.
		assertNull(new ReduceASemiJoinBSemiJoinATransformation("t2")
				.apply(null, semiJoin(a, semiJoin(b, a, "ID", "ID"), "B_ID", "ID"), new Memo()));
	}

	/**
	 * One condition pair: the left field read from input 0, the right field from input 1.
	 */
	private static Operator semiJoin(Operator l, Operator r, String lField, String rField) {
		JoinOperator op = new JoinOperator(ecr(l.getEquivalenceClass()), ecr(r.getEquivalenceClass()));
		op.setJoinType(JoinType.SEMI);
		op.getJoinConditions().add(new Expression[] { new FieldAccessExpression(0, lField), new FieldAccessExpression(1, rField) });
		return inOwnClass(op);
	}

	/** Five flat file targets; each cascade is {root, first child root, second child root}. */
	private static String parallelGroups(String sessions, int[]... cascades) throws Exception {
		PlanGraph graph = new PlanGraph();
		for (int i = 0; i < 5; i++) {
			// Each root is a one-field project in its own class, with a flat-file target at the
			// same index.
			graph.getRoots().add(ecr(project("ID").getEquivalenceClass()));
			TableSource target = new TableSource();
			target.setConnectionType(DataSourceType.Flat_File);
			graph.getRootTargets().add(target);
		}
		List<EquivalenceClassReference> roots = graph.getRoots();
		for (int[] c : cascades)
			roots.get(c[0]).getEquivalenceClass().getOperators().add(0,
					new CascadeDataMaskOperator(roots.get(c[1]), roots.get(c[2]), null, null, null, null, true));
		PlanUnit unit = new PlanUnit();
		// The session limit is passed as text, the form the property map holds.
		unit.globalPropertiesMap.put(WorkflowAttributes.MAXIMUM_NUMBER_OF_PARALLEL_SESSIONS, sessions);
		assertTrue(graph.analyzeParallelizabilityWithDependentGroups(unit));
		return graph.getParallelGroups().toString();
	}

	private static Operator project(String... names) {
		// The project's input is a fresh empty class; each field reads the same-named field of
		// input 0 as an integer.
		ProjectOperator op = new ProjectOperator(ecr(new EquivalenceClass()));
		for (String name : names)
			op.getFields().add(new FieldBinding(name, new Expression[] { new FieldAccessExpression(0, name) }, QualifiedType.INTEGER_TYPE));
		return inOwnClass(op);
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
		// Links both ways: the class lists the operator and the operator points at its class.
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
