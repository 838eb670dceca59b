/*
 * Takes the example scope and control through the subset handler's steps and checks the algebra
 * plan that EntityGraphToAlgebraTranslator.translate makes from the result. Each step reads or
 * changes state left by the one before it: the unit XML written into the cache is read into the
 * reader's graph, the control settings update that graph, and the closure, expansion and
 * qualification sets are all computed on the same EntityGraph. The checks then walk the plan from
 * its roots through each equivalence class, which holds exactly one operator here.
 */
package com.valmeto.ilm.tdms.mapgen.graph.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DataMaskExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DataMaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FilterOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.OpaqueExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.CreateXMLUnits;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.ScopeXMLToEntityGraph;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.UpdateEntityGraphFromControl;

/**
 * The example scope and control taken through the steps of the subset handler (unit XML, entity
 * graph, control settings, closure and expansion, qualification sets) into algebra operators.
 */
class EntityGraphToAlgebraTranslatorTest {

	/**
	 * JUnit makes a fresh directory for each test and removes it afterwards; it serves as the
	 * cache that CreateXMLUnits writes the plan's unit XMLs into.
	 */
	@TempDir
	Path cache;

	@Test
	void exampleScopeBecomesFilterSemiJoinAndMaskingOperators() throws Exception {
		String control = Path.of("examples", "control.xml").toString();
		// The unit XMLs land in a folder named after the plan inside the cache, which is why the
		// next line resolves the plan name against it.
		PlanUnit planUnit = new CreateXMLUnits().create(Path.of("examples", "scope.xml").toString(), control, cache.toString());
		String planCache = cache.resolve(planUnit.getPlanName()).toString();
		// Only the first unit is read; its pair's first value is the unit name, which is also the
		// file name of its XML in the plan folder.
		Pair<String, String> unitXml = planUnit.getUnitXMLs().iterator().next();
		ScopeXMLToEntityGraph reader = new ScopeXMLToEntityGraph(planUnit);
		reader.createEntityGraphFromXML(planUnit.globalPropertiesMap.get(WorkflowAttributes.PMREP_CACHE_DIR), planCache,
				planCache + File.separator + unitXml.first + ".xml");
		// The control is applied after the graph is built because it updates the graph held by the
		// same reader.
		new UpdateEntityGraphFromControl(planUnit.globalPropertiesMap).updateFromControl(control, reader);
		EntityGraph graph = reader.getEntityGraph();
		EntityGraphUtils.transitiveClosureForGraph(graph);
		// The load order is set only after the check that the graph has no cycles.
		assertFalse(EntityGraphUtils.hasCyclicEntityRelationship(graph));
		EntityGraphUtils.setLoadOrderBasedOnConstraints(graph);
		EntityGraphUtils.expand(graph);
		// The closure is computed again after expansion, so the qualification sets in the next
		// step are derived from the expanded graph.
		EntityGraphUtils.transitiveClosureForGraph(graph);
		EntityGraphUtils.updateQualificationAndDisqualificationSet(graph);

		PlanGraph plan = EntityGraphToAlgebraTranslator.translate(graph, graph.cECC, planUnit.globalPropertiesMap);

		// The roots and their targets come in the same order, with DEPT, the parent of the foreign
		// key, before EMP.
		assertEquals(2, plan.getRoots().size());
		assertEquals("DEPT", plan.getRootTargets().get(0).getName());
		assertEquals("EMP", plan.getRootTargets().get(1).getName());

		// DEPT: its entity criterion filters the source.
		EquivalenceClass deptEC = plan.getRoots().get(0).getEquivalenceClass();
		// only asserts that the class holds a single operator, so each cast checks the one
		// alternative the translator produced.
		FilterOperator filter = (FilterOperator) only(deptEC);
		// The entity criterion is kept as opaque text rather than being parsed, and it is typed
		// BIGINT.
		assertEquals(new OpaqueExpression("DEPT_ID < 100", QualifiedType.BIGINT_TYPE), filter.getCondition());
		assertEquals("DEPT", ((SourceOperator) only(filter.getChildren().get(0).getEquivalenceClass())).getSource().getName());

		// EMP: masked over a semi join of EMP with the filtered DEPT rows on the foreign key.
		DataMaskOperator mask = (DataMaskOperator) only(plan.getRoots().get(1).getEquivalenceClass());
		// Both key bindings below are expected to carry DECIMAL(10,0).
		QualifiedType key = new QualifiedType(Type.DECIMAL, 10, 0);
		List<FieldBinding> fields = mask.getFields();
		assertEquals(3, fields.size());
		// The masked field comes first, and its first value is the masking expression that names
		// EMP_NAME and nullification.
		DataMaskExpression masked = (DataMaskExpression) fields.get(0).getValues()[0];
		assertEquals("EMP_NAME", masked.getName());
		assertEquals(MaskingTechniqueType.NULLIFICATION, masked.getMaskingType());
		assertEquals(new FieldBinding("EMP_ID", new Expression[] { new FieldAccessExpression(0, "EMP_ID") }, key), fields.get(1));
		assertEquals(new FieldBinding("DEPT_ID", new Expression[] { new FieldAccessExpression(1, "DEPT_ID") }, key), fields.get(2));

		JoinOperator semiJoin = (JoinOperator) only(mask.getChildren().get(0).getEquivalenceClass());
		assertEquals(JoinType.SEMI, semiJoin.getJoinType());
		// The first join condition pairs DEPT_ID from each of the two inputs, whose order is
		// checked just below: EMP first, the DEPT filter second.
		assertArrayEquals(new Expression[] { new FieldAccessExpression(0, "DEPT_ID"), new FieldAccessExpression(1, "DEPT_ID") },
				semiJoin.getJoinConditions().get(0));
		assertEquals("EMP", ((SourceOperator) only(semiJoin.getChildren().get(0).getEquivalenceClass())).getSource().getName());
		// assertSame requires the very same equivalence class as the DEPT root and not an equal
		// copy, so the filter appears once in the plan.
		assertSame(deptEC, semiJoin.getChildren().get(1).getEquivalenceClass(), "the DEPT filter is translated once and shared");
	}

	/**
	 * Fails the test unless the class has exactly one operator, then returns that operator.
	 */
	private static Operator only(EquivalenceClass ec) {
		assertEquals(1, ec.getOperators().size());
		return ec.getOperators().get(0);
	}
}
