/*
 * Turns an entity graph into a plan graph of relational operators, each wrapped in its own
 * equivalence class. The static translate creates a one-shot translator and translates every
 * vertex. Three caches make repeated visits reuse earlier work: one keyed by vertex, one by
 * criteria expression and one by qualified source name. Qualification criteria become unions and
 * intersections of filter and semi-join classes, and disqualification edges become semi-joins that
 * are intersected. Target results then go through the masking handler, the targets left in the map
 * become plan roots with their datasources, and entity mapping parameters are copied into the
 * plan.
 */
package com.valmeto.ilm.tdms.mapgen.graph.impl;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlEntity;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlMappingParameter;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ConstantExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FilterOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.LimitOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.MappingParameter;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.NativeQualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.OpaqueExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SetOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SetOperator.SetOperation;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.exceptions.CaughtException;
import com.valmeto.ilm.tdms.mapgen.exceptions.InvalidMappingParameterNameException;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.graph.CombiningEntityCriteriaComponent;
import com.valmeto.ilm.tdms.mapgen.graph.ConstraintEdge;
import com.valmeto.ilm.tdms.mapgen.graph.Criteria;
import com.valmeto.ilm.tdms.mapgen.graph.EntityCriteriaComponent;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.EquivalenceCriteriaExpression;
import com.valmeto.ilm.tdms.mapgen.graph.EquivalenceFilterCriteriaExpression;
import com.valmeto.ilm.tdms.mapgen.graph.EquivalenceSemiJoinCriteriaExpression;
import com.valmeto.ilm.tdms.mapgen.graph.GraphOperators;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.graph.constants.CriteriaTypeEnum;
import com.valmeto.ilm.tdms.mapgen.graph.constants.SourceVertexTypeEnum;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.DataTypeConverter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityGraphToAlgebraTranslator {

	private final PlanGraph						pGraph;
	private final EntityGraph					eGraph;

	/**
	 * Holds the result of each vertex already translated, including null for vertices that
	 * produced nothing, so recursive or repeated visits return the first result.
	 */
	private final Map<SourceVertex, EquivalenceClass>		vertexResultMap;
	/**
	 * Ensures that a criteria expression reached from several places is turned into a single
	 * shared class rather than duplicate operators.
	 */
	private final Map<EquivalenceCriteriaExpression<?, ?>, EquivalenceClass>	translationMap;
	/**
	 * Keyed by qualified name rather than by vertex object, so distinct vertices with the same
	 * qualified name share one source operator.
	 */
	private final Map<String, EquivalenceClass>		sourceMap;
	private final Map<WorkflowAttributes, String> 		globalProperties;

	private EntityGraphToAlgebraTranslator(final Map<WorkflowAttributes, String> globalProperties, final EntityGraph graph) {

		// Runs before any operator of this translation is created.
		Operator.refreshId();

		pGraph = new PlanGraph();

		vertexResultMap = new HashMap<>();
		translationMap = new HashMap<>();
		sourceMap = new HashMap<>();
		this.globalProperties = globalProperties;
		eGraph = graph;
	}

	/**
	 * Call order matters: translating all vertices first fills the caches, masking then works on
	 * the target results, and only afterwards are roots registered. Integer.parseInt on the
	 * converted precision and scale throws NumberFormatException for non-numeric text.
	 */
	public static PlanGraph translate(final EntityGraph graph, final EntityCriteriaComponent entityCriteria, final Map<WorkflowAttributes, String> globalControlProperties) throws NumberFormatException,
												CaughtException,
												SystemException, InvalidMappingParameterNameException, MapgenException  {

		final EntityGraphToAlgebraTranslator t = new EntityGraphToAlgebraTranslator(globalControlProperties, graph);

		// Insertion order follows the vertex iteration, so the masking handler sees targets in
		// graph order; only targets with a non-null result are recorded.
		final Map<String, EquivalenceClass> vertexToEquivalenceClassMap = new LinkedHashMap<>();
		final Map<String, SourceVertex> vertexNameToVertexMap = new HashMap<>();

		// Non-target vertices are translated too, because targets can depend on them through
		// semi-joins.
		for (final SourceVertex v : graph.getVertices()) {
			final EquivalenceClass ec = t.translateVertex(entityCriteria, v);
			if (ec != null) {
				if (v.isTarget()) {
					vertexToEquivalenceClassMap.put(v.getQualifiedName(), ec);
					vertexNameToVertexMap.put(v.getQualifiedName(), v);
				}
			}
		}

		PlanGraphMaskingHandler.addMaskingComponent(graph, vertexToEquivalenceClassMap, vertexNameToVertexMap, globalControlProperties);

		// Roots are read back from the map after masking, so whatever the handler leaves there is
		// what becomes a root; each root reference is added together with a datasource built from
		// the same vertex.
		for (final SourceVertex v : graph.getVertices()) {
			final EquivalenceClass ec = vertexToEquivalenceClassMap.get(v.getQualifiedName());
			if (ec != null) {
				if (v.isTarget()) {
					t.pGraph.getRoots().add(ecr(ec));
					t.pGraph.getRootTargets().add(createDatasource(v));
				}
			}
		}

		for(final XmlEntity xmlEntity : graph.getEntityList() ){
			final List<XmlMappingParameter> xmlMappingParameters = xmlEntity.getMAPPINGPARAMETER();
			for(final XmlMappingParameter xmlMappingParameter: xmlMappingParameters){

				final NativeQualifiedType nativeDataType = DataTypeConverter
															.getConvertedDataType(xmlMappingParameter.getDATATYPE(),
																	xmlMappingParameter.getPRECISION(),
																	xmlMappingParameter.getSCALE());
				final QualifiedType qualifiedType = new QualifiedType(
																PowerCenterUtils.getPCType(nativeDataType.getDataType()),
																Integer.parseInt(nativeDataType.getPrecision()),
																Integer.parseInt(nativeDataType.getScale()));

				final MappingParameter mappingParameter = new MappingParameter(
																xmlMappingParameter.getNAME(),
																qualifiedType.getBaseType().getName(),
																PowerCenterUtils.getPrecisionStr(qualifiedType),
																PowerCenterUtils.getScaleStr(qualifiedType),
																xmlMappingParameter.getDEFAULTVALUE(),
																xmlMappingParameter.getDESCRIPTION());
				t.pGraph.addMappingParameter(mappingParameter);
			}

		}

		return t.pGraph;
	}

	/**
	 * Entity vertices that need qualification are built from the entity criteria tree. Other
	 * entity vertices are semi-joined to their first incoming vertex, and group vertices are
	 * filtered by their first criteria only. A disqualification map then narrows the result, and a
	 * null from any disqualifying vertex makes the whole vertex null.
	 */
	private EquivalenceClass translateVertex(final EntityCriteriaComponent entityCriteria, final SourceVertex v) throws MapgenException {

		// containsKey rather than a null check, so a cached null is returned without translating
		// the vertex again.
		if (vertexResultMap.containsKey(v)) {
			return vertexResultMap.get(v);
		}

		EquivalenceClass qEC = null;

		if (v.getType() == SourceVertexTypeEnum.ENTITY) {
			if (v.needsQualification()) {
				qEC = translate(v.qualificationCriteriaMap, entityCriteria);
			} else {
				// Unqualified entities are reached through a semi join with their incoming vertex
				EquivalenceClass rEC = translateVertex(entityCriteria, v.inComingEdgeVertexMap.values()
						.iterator()
						.next());
				// Only the first incoming edge and vertex are used; an empty incoming map makes
				// iterator().next() throw NoSuchElementException.
				final EquivalenceClass lEC = translate(v);

				final JoinOperator sjOp = new JoinOperator(ecr(lEC), ecr(rEC));
				sjOp.setJoinType(JoinType.SEMI);
				sjOp.setPreSorted(true);

				// Input 0 is this vertex's source and input 1 is the incoming result, so for a
				// pair (A, B) the condition matches input0.B with input1.A.
				for (final Pair<String, String> cond : v.inComingEdgeVertexMap.keySet().iterator().next().fieldPairs) {
					sjOp.getJoinConditions()
							.add(new Expression[] { new FieldAccessExpression(0, cond.second),
									new FieldAccessExpression(1, cond.first) });
				}

				qEC = ec(sjOp);
			}
		} else if (v.getType() == SourceVertexTypeEnum.GROUP) {
			// A group without criteria is just its source; when there are several criteria, only
			// the first one is applied.
			if (v.criterias.isEmpty()) {
				qEC = translate(v);
			} else {
				final EquivalenceFilterCriteriaExpression fEx = new EquivalenceFilterCriteriaExpression(v, v.criterias.get(0));

				qEC = translate(fEx);
			}
		}

		// Null arises when the entity criteria matches nothing for this vertex or the vertex type
		// is neither ENTITY nor GROUP, and it is cached like any other result.
		if (qEC == null) {
			vertexResultMap.put(v, null);
			return null;
		}

		if (v.disqualificationCriteriaMap.isEmpty()) {
			vertexResultMap.put(v, qEC);
			return qEC;
		}

		EquivalenceClass resEC = null;
		// Each constraint edge gives its own semi-join of the qualified result against the other
		// vertex; with two edges the result is INTERSECT(sj1, sj2). The field order here is the
		// reverse of the incoming-edge case: input0.first matches input1.second.
		for (final Map.Entry<SourceVertex, List<ConstraintEdge>> e : v.disqualificationCriteriaMap.entrySet()) {

			final EquivalenceClass rEC = translateVertex(entityCriteria, e.getKey());
			if (rEC == null) {
				vertexResultMap.put(v, null);
				return null;
			}

			for (final ConstraintEdge ce : e.getValue()) {
				final JoinOperator sjOp = new JoinOperator(ecr(qEC), ecr(rEC));
				sjOp.setJoinType(JoinType.SEMI);

				for (final Pair<String, String> cond : ce.fieldPairs) {
					sjOp.getJoinConditions()
					.add(new Expression[] { new FieldAccessExpression(0, cond.first),
							new FieldAccessExpression(1, cond.second) });
				}

				final EquivalenceClass ec = ec(sjOp);

				if (resEC == null) {
					resEC = ec;
				} else {
					resEC = setOp(resEC, ec, SetOperation.INTERSECT);
				}
			}

		}

		vertexResultMap.put(v, resEC);
		return resEC;
	}

	/**
	 * Walks the entity criteria tree. A leaf looks up its own expression list in the qualification
	 * map and unions the translated expressions, while AND and OR combine child results with
	 * intersect or union. A leaf with no entry yields null.
	 */
	private EquivalenceClass translate(final Map<Criteria, List<EquivalenceCriteriaExpression>> qualMap, final EntityCriteriaComponent entityCriteria) throws MapgenException {

		switch (entityCriteria.getType()) {
		case CRITERIA:
			final List<EquivalenceCriteriaExpression> cq = qualMap.get(entityCriteria);
			if (cq == null) {
				return null;
			}

			EquivalenceClass uEC = null;

			for (final EquivalenceCriteriaExpression<?, ?> e : cq) {
				final EquivalenceClass ec = translate(e);
				if (uEC == null) {
					uEC = ec;
				} else {
					uEC = setOp(uEC, ec, SetOperation.SET_UNION);
				}
			}

			return uEC;
		case AND:
			return translateChildren(qualMap, ((CombiningEntityCriteriaComponent)entityCriteria).getChildren(), SetOperation.INTERSECT);
		case OR:
			return translateChildren(qualMap, ((CombiningEntityCriteriaComponent)entityCriteria).getChildren(), SetOperation.SET_UNION);
		default:
			throw new IllegalStateException("Unknown entity criteria type: " + entityCriteria.getType());
		}
	}
	
	/**
	 * Children that yield null are skipped rather than emptying the result. For example, AND(c1,
	 * c2, c3) with c2 null becomes INTERSECT(c1, c3), and if every child is null the result is
	 * null.
	 */
	private EquivalenceClass translateChildren(final Map<Criteria, List<EquivalenceCriteriaExpression>> qualMap, final List<EntityCriteriaComponent> children, SetOperation setOp) throws MapgenException {
		
		EquivalenceClass uEC = null;
		for (EntityCriteriaComponent e: children) {
			EquivalenceClass ec = translate(qualMap, e);
			if (ec == null) {
				continue;
			}
			if (uEC == null) {
				uEC = ec;
			} else {
				uEC = setOp(uEC, ec, setOp);
			}
		}
		return uEC;
	}

	/**
	 * Each call wraps a new binary set operator in a new class, so folding n inputs builds a
	 * left-deep chain of n-1 operators.
	 */
	private static EquivalenceClass setOp(final EquivalenceClass ec1, final EquivalenceClass ec2, final SetOperation setOp) {
		final SetOperator uOp = new SetOperator(ecr(ec1), ecr(ec2));
		uOp.setSetOperation(setOp);

		return ec(uOp);
	}

	/**
	 * Registers the reference in the class's back references, so each use of a class stays
	 * traceable from the class itself.
	 */
	private static EquivalenceClassReference ecr(final EquivalenceClass ec) {
		final EquivalenceClassReference ecr = new EquivalenceClassReference();
		ecr.setEquivalenceClass(ec);
		ec.getBackReferences().add(ecr);
		return ecr;
	}

	/**
	 * Creates a class holding just this operator and links the operator back to it.
	 */
	private static EquivalenceClass ec(final Operator op) {
		final EquivalenceClass ec = new EquivalenceClass();
		ec.getOperators().add(op);		
		op.setEquivalenceClass(ec);
		return ec;
	}

	/**
	 * Memoized per expression. FILTER layers an optional opaque filter and then an optional limit
	 * over the vertex's source, and the limit reads from the filter when one exists. SEMI_JOIN
	 * recursively translates the nested expression and joins the source to it.
	 */
	private EquivalenceClass translate(final EquivalenceCriteriaExpression<?, ?> e) throws MapgenException {
		EquivalenceClass ec = translationMap.get(e);
		if (ec != null) {
			return ec;
		}

		Operator op = null;
		switch (e.operator) {
		case FILTER:
			final SourceVertex v = (SourceVertex) e.expression1;
			final Criteria c = (Criteria) e.expression2;

			final EquivalenceClass sEC = translate(v);

			final String expr = c.getExpression();
			if (expr != null) {
				final FilterOperator fOp = new FilterOperator(ecr(sEC));
				fOp.setCondition(new OpaqueExpression(c.getExpression(), QualifiedType.BIGINT_TYPE));
				op = fOp;
			}

			if (c.getCriteriaType() != null) {
				switch (c.getCriteriaType()) {
				case PERCENT:
					// A percentage is sampled as every (100 / k)-th row
					final LimitOperator lOp = new LimitOperator(ecr(op == null ? sEC : ec(op)));
					lOp.setMode(LimitOperator.Mode.MODULO);
					// For k = 25 the count is "4.0", so every fourth row is kept.
					lOp.setCount(new ConstantExpression(String.valueOf(100.0/c.getLimitK().doubleValue()), QualifiedType.DOUBLE_TYPE));
					op = lOp;
					break;
				case EVERY_KTH_ROW:
					final LimitOperator lOp1 = new LimitOperator(ecr(op == null ? sEC : ec(op)));
					lOp1.setMode(LimitOperator.Mode.MODULO);
					// For k = 10 the count is "10.0", taken as is.
					lOp1.setCount(new ConstantExpression(String.valueOf(c.getLimitK().doubleValue()), QualifiedType.DOUBLE_TYPE));
					op = lOp1;
					break;
				case EXACT_K_ROWS:
					final LimitOperator lOp2 = new LimitOperator(ecr(op == null ? sEC : ec(op)));
					lOp2.setMode(LimitOperator.Mode.COUNT);
					// The cast truncates, so k = 7.9 gives a row count of 7.
					lOp2.setCount(new ConstantExpression(String.valueOf((int)c.getLimitK().doubleValue()), QualifiedType.INTEGER_TYPE));
					op = lOp2;
					break;
				default:
					break;
				}
			}
			break;
		case SEMI_JOIN:
			final SourceVertex v1 = (SourceVertex) e.expression1;
			final EquivalenceCriteriaExpression<?, ?> ece = (EquivalenceCriteriaExpression<?, ?>) e.expression2;

			final EquivalenceClass sEC1 = translate(v1);
			final EquivalenceClass rEC = translate(ece);

			final JoinOperator sjOp = new JoinOperator(ecr(sEC1), ecr(rEC));
			sjOp.setJoinType(JoinType.SEMI);

			// Join conditions use the same field order as unqualified entities: pair (A, B)
			// matches input0.B with input1.A.
			final ConstraintEdge joiningEdge = ((EquivalenceSemiJoinCriteriaExpression) e).joiningEdge;
			for (final Pair<String, String> cond : joiningEdge.fieldPairs) {
				sjOp.getJoinConditions()
				.add(new Expression[] { new FieldAccessExpression(0, cond.second),
						new FieldAccessExpression(1, cond.first) });
			}

			op = sjOp;
			break;
		default:
			break;
		}

		ec = ec(op);
		translationMap.put(e, ec);

		return ec;
	}

	/**
	 * A partitioned source gets its pushdown turned off; the source is cached under its qualified
	 * name.
	 */
	private EquivalenceClass translate(final SourceVertex sv) throws MapgenException {
		EquivalenceClass ec = sourceMap.get(sv.getQualifiedName());
		if (ec != null) {
			return ec;
		}

		final SourceOperator sOp = SourceOperator.fromXml(sv, false);
		if (sv.xmlPartition != null) {
			sOp.setPushdown(false);
		}

		ec = ec(sOp);
		sourceMap.put(sv.getQualifiedName(), ec);

		return ec;
	}

	/**
	 * Builds the datasource that is paired with each plan root for a target vertex.
	 */
	private static Datasource createDatasource(final SourceVertex sv) throws MapgenException {

		return TableSource.fromXmlSource(sv, true);
	}


}
