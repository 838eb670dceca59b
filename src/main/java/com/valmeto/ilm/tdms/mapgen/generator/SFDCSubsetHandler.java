/*
 * Builds the Salesforce subset load for a masking run. It orders the entity graph's vertices into
 * load groups, where a vertex waits for the vertices its outgoing edges name, then builds one plan
 * graph per group and queues each as a PROCESS_SFDC_SUBSET task. The first group is read from the
 * source, with the filtered object's criterion carried to the other first-group objects through
 * chains of semi-joins. Each later group semi-joins its objects against the already loaded parent
 * targets on OLD_ID__c and writes parent-named lookup columns in place of the reference fields.
 * State shared across the steps is orderGroups, filteredSource, targetMap and the set of parents
 * given the OLD_ID__c XML field.
 */
package com.valmeto.ilm.tdms.mapgen.generator;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceField;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlSourceFieldAttribute;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ConstantExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FilterOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.OpaqueExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ProjectOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.cost.MappingMinimumCostEvaluator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.pushdown.Pushability;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.pushdown.PushabilityAnalyzer;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.OutputFieldsComputer;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.BasicTransformation;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.exceptions.CaughtException;
import com.valmeto.ilm.tdms.mapgen.exceptions.CyclicRelationException;
import com.valmeto.ilm.tdms.mapgen.exceptions.InvalidMappingParameterNameException;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.executor.TaskQueue;
import com.valmeto.ilm.tdms.mapgen.graph.ConstraintEdge;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.graph.impl.PlanGraphMaskingHandler;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.GeneralMessageEnum;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SFDCSubsetHandler extends MappingGeneratorDefaultHandler {
	private static MapgenLogger logger = MapgenLogger
			.get(SFDCSubsetHandler.class);
	private EntityGraph entityGraph;
	/**
	 * Load groups in load order, where index 0 is the first flow. createOrderedGroups appends to
	 * this list and never clears it, so building the session again adds more groups.
	 */
	private List<LinkedHashSet<SourceVertex>> orderGroups = new java.util.ArrayList<LinkedHashSet<SourceVertex>>();
	/**
	 * Target table per source name, filled as each flow is built. Later groups read a parent's
	 * connection name from here, so a parent must have been loaded by an earlier flow.
	 */
	private Map<String, Datasource> targetMap = new HashMap<String, Datasource>();
	/**
	 * Set by createOrderedGroups. Only its first criterion's expression filters the whole subset.
	 */
	private SourceVertex filteredSource;
	/**
	 * Vertices whose XML source already carries the OLD_ID__c field.
	 */
	private Set<SourceVertex> oldIdSourceVertices = new HashSet<SourceVertex>();

	public static final String SFDC_CUSTOM_SUFFIX = "__c";
	public static final String SFDC_OLD_ID = "OLD_ID";
	public static final String SFDC_ID = "Id";
	public static final String SFDC_OLD_ID_DATA_TYPE = "string";
	/**
	 * Same value as the literal prefix set on parent sources that are read back from their
	 * targets.
	 */
	public static final String TARGET_TABLE_PREFIX="T_";
	
	public SFDCSubsetHandler(MappingGeneratorHelper helper,
			EntityGraph entityGraph) {
		super();
		instantiate(helper);
		this.entityGraph = entityGraph;
	}

	/**
	 * Only the first vertex's source database type decides the result. Outside a masking context
	 * (cMaskContext false) it returns false whatever the source is.
	 */
	public boolean hasSFDCSubset() {
		if (MapgenGlobalConstants.cMaskContext) {
			SourceVertex sourceVertex = entityGraph.getVertices().iterator()
					.next();
			String sourceType = sourceVertex.properties
					.get(WorkflowAttributes.SOURCE_CONNECTION_DATABASE_TYPE);
			if (DataSourceType.fromSourceTargetTypeString(sourceType) == DataSourceType.Salesforce) {
				return true;
			}
		}
		return false;
	}

	/**
	 * create tasks for SFDC subset
	 */
	public void createTasksForSFDCSubset() throws NumberFormatException,
			CaughtException, InvalidMappingParameterNameException,
			SystemException, MapgenException {
		// The session step between the two others is the one that builds and queues the plan
		// graphs.
		createAddOldIdColumnTask();
		createSFDCSubsetSession();
		createRemoveOldIdColumnTask();
	}

	/**
	 * create session for SFDC subset load
	 */
	private void createSFDCSubsetSession() throws MapgenException,
			SystemException {
		// Ordering must run first because it fills orderGroups and filteredSource. The first flow
		// must precede the rest because it puts the group-0 targets into targetMap, and later
		// groups take their connection names from there.
		createOrderedGroups();
		PlanGraph planGraph = new PlanGraph();
		createFirstFlowToLoadParentmostObjects(planGraph);
		createFlowsToLoadRestObjects(planGraph);
	}

	/**
	 * Builds and queues the plan for group 0. It needs filteredSource to be set with at least one
	 * criterion, and it uses that criterion's expression as an opaque integer-typed filter. The
	 * filtered object gets a target here only when it is in group 0; every other group-0 object is
	 * restricted by semi-joins along a path to filteredSource.
	 */
	private void createFirstFlowToLoadParentmostObjects(PlanGraph planGraph)
			throws MapgenException, SystemException {
		Map<String, EquivalenceClass> vertexToEquivalenceClassMap = new LinkedHashMap<String, EquivalenceClass>();
		Map<String, SourceVertex> vertexNameToVertexMap = new HashMap<String, SourceVertex>();
		SourceOperator sOp = SourceOperator.fromXml(filteredSource, false);
		EquivalenceClass sEc = TransformationUtils.ec(sOp);
		EquivalenceClassReference sEcr = TransformationUtils.ecr(sEc);
		FilterOperator filterOperator = new FilterOperator(sEcr);
		String condition = filteredSource.criterias.iterator().next()
				.getExpression();
		filterOperator.setCondition(new OpaqueExpression(condition,
				QualifiedType.INTEGER_TYPE));
		EquivalenceClass filterEc = TransformationUtils.ec(filterOperator);
		EquivalenceClassReference filterEcr = TransformationUtils
				.ecr(filterEc);
		// filteredSource may sit in a later group, in which case its filter only feeds the join
		// chains and no target is made for it in this flow.
		if (orderGroups.get(0).contains(filteredSource)) {
			vertexToEquivalenceClassMap.put(
					filteredSource.getQualifiedName(), filterEc);
			vertexNameToVertexMap.put(filteredSource.getQualifiedName(),
					filteredSource);
			// create target table operator
			TableSource filteredTarget = TableSource.fromXmlSource(
					filteredSource, true);
			// add Old Id column
			addOldIdColumnToTarget(filteredTarget);
			// remove reference columns from target
			removeReferenceColumnsFromTarget(filteredTarget, filteredSource);
			// add target properties
			addTargetProperties(filteredTarget);
			planGraph.getRootTargets().add(filteredTarget);
			targetMap.put(filteredSource.getSourceName(), filteredTarget);
		}
		// memo maps a vertex to the plan node that currently stands for it and starts with the
		// filtered source. It is shared across root objects, so joins built for one root are
		// reused by later roots whose paths pass through the same vertex.
		Map<SourceVertex, EquivalenceClassReference> memo = new HashMap<SourceVertex, EquivalenceClassReference>();
		memo.put(filteredSource, filterEcr);
		for (SourceVertex rootObject : orderGroups.get(0)) {
			if (rootObject == filteredSource) {
				continue;
			}

			// getPath returns edges in reverse walk order: the first edge touches filteredSource
			// and the last touches rootObject, so the loop grows the chain outward from the
			// filter. For example, a path R to X to F gives [edge X–F, edge R–X], so X is
			// restricted by F first and R by that result next.
			List<ConstraintEdge> path = getPath(rootObject, filteredSource);

			for (int i = 0; i < path.size(); i++) {
				ConstraintEdge edge = path.get(i);
				SourceVertex detailVertex = edge.sourcePair.second;
				SourceVertex masterVertex = edge.sourcePair.first;

				// A vertex not yet in memo gets a fresh, unfiltered source operator, and that new
				// detail operator is not stored back.
				EquivalenceClassReference detailEcr = memo.get(detailVertex);
				if (detailEcr == null) {
					SourceOperator detailOp = SourceOperator.fromXml(
							detailVertex, false);
					EquivalenceClass detailEc = TransformationUtils
							.ec(detailOp);
					detailEcr = TransformationUtils.ecr(detailEc);
				}

				EquivalenceClassReference masterEcr = memo.get(masterVertex);
				if (masterEcr == null) {
					SourceOperator masterOp = SourceOperator.fromXml(
							masterVertex, false);
					EquivalenceClass masterEc = TransformationUtils
							.ec(masterOp);
					masterEcr = TransformationUtils.ecr(masterEc);
				}
				// The semi-join keeps master rows that have a match in the detail input. Input 0
				// is the master matched on pair.first, and input 1 is the detail matched on
				// pair.second.
				JoinOperator joinOperator = new JoinOperator(masterEcr,
						detailEcr);
				joinOperator.setPushdown(false);
				joinOperator.setJoinType(JoinType.SEMI);
				List<Pair<String, String>> fieldPairs = edge.fieldPairs;
				for (Pair<String, String> pair : fieldPairs) {
					joinOperator.getJoinConditions().add(
							new Expression[] {
									new FieldAccessExpression(0, pair.first),
									new FieldAccessExpression(
											1,
											pair.second
													) });
				}

				EquivalenceClass joinEc = TransformationUtils
						.ec(joinOperator);
				EquivalenceClassReference joinEcr = TransformationUtils
						.ecr(joinEc);

				// Replacing the master's entry makes the next edge on the path join against the
				// restricted master instead of its plain source.
				memo.put(masterVertex, joinEcr);

			}

			// This relies on the path's last edge having rootObject as its master, and the class
			// stored here is that of the outermost join.
			vertexToEquivalenceClassMap.put(
					rootObject.getQualifiedName(), memo.get(rootObject)
							.getEquivalenceClass());
			vertexNameToVertexMap.put(rootObject.getQualifiedName(),
					rootObject);
			// create target table operator
			TableSource rootObjectTarget = TableSource.fromXmlSource(rootObject,
					true);
			// add Old Id column
			addOldIdColumnToTarget(rootObjectTarget);
			// remove reference columns from target
			removeReferenceColumnsFromTarget(rootObjectTarget, rootObject);
			// add target properties
			addTargetProperties(rootObjectTarget);
			planGraph.getRootTargets().add(rootObjectTarget);
			targetMap.put(rootObject.getSourceName(), rootObjectTarget);
		}
		// Masking is attached after every target is made, and the projections built next read the
		// same map by qualified name.
		PlanGraphMaskingHandler.addMaskingComponent(entityGraph,
				vertexToEquivalenceClassMap, vertexNameToVertexMap,
				planUnit.globalPropertiesMap);
		// The filtered object's projection is added before the others, in the same order its
		// target was added.
		if (orderGroups.get(0).contains(filteredSource)) {
			addProjectOperatorToPlanGraphForExternalIdConnection(planGraph,
					filteredSource, vertexToEquivalenceClassMap, null);
		}
		for (SourceVertex v : orderGroups.get(0)) {
			if (v == filteredSource) {
				continue;
			}
			addProjectOperatorToPlanGraphForExternalIdConnection(planGraph, v,
					vertexToEquivalenceClassMap, null);
		}
		// optimize the plan graph before creating the task
		BasicTransformation.transform(planGraph);
		// Pushability is computed on the transformed graph and fed to the cost evaluator, after
		// which the graph is pruned to its cheapest form.
		Map<Operator, Pushability> planMap = PushabilityAnalyzer.analyzePushability(planGraph);
		MappingMinimumCostEvaluator.evaluate(planGraph,planMap);
		MappingMinimumCostEvaluator.pruneForMinimum(planGraph);

		queue.addTaskToQueue(
				workflowTranslator.createTaskForPlanGraph(planGraph),
				TaskQueue.TASKLIST.PROCESS_SFDC_SUBSET);
	}

	/**
	 * Builds and queues one plan per group after the first, in group order, each in a fresh plan
	 * graph. Each object reads its own source rows and semi-joins them against every parent read
	 * back from that parent's loaded target.
	 */
	private void createFlowsToLoadRestObjects(PlanGraph planGraph)
			throws SystemException, MapgenException {
		Map<SourceVertex, EquivalenceClassReference> memo = new HashMap<SourceVertex, EquivalenceClassReference>();
		for (int i = 1; i < orderGroups.size(); i++) {
			// memo is per group, so parent reads are shared by the children of one group but
			// rebuilt for the next group.
			memo.clear();
			planGraph = new PlanGraph();
			Map<String, EquivalenceClass> vertexToEquivalenceClassMap = new LinkedHashMap<String, EquivalenceClass>();
			Map<String, SourceVertex> vertexNameToVertexMap = new HashMap<String, SourceVertex>();
			Map<SourceVertex, List<FieldBinding>> newFbsMap = new HashMap<SourceVertex, List<FieldBinding>>();
			LinkedHashSet<SourceVertex> group = orderGroups.get(i);
			for (SourceVertex childVertex : group) {
				List<FieldBinding> newFbs = new java.util.ArrayList<FieldBinding>();
				newFbsMap.put(childVertex, newFbs);
				// Deduplicates lookup columns per child: two edges to the same parent yield one
				// column and one binding, both taken from the first such edge.
				Set<String> parentOldIdColumns = new HashSet<String>();
				TableSource childTarget = TableSource.fromXmlSource(
						childVertex, true);
				SourceOperator childOp = SourceOperator.fromXml(childVertex,
						false);
				EquivalenceClass childEc = TransformationUtils.ec(childOp);
				EquivalenceClassReference childEcr = TransformationUtils
						.ecr(childEc);
				// The child goes into memo first, so a self-referencing edge finds the child's own
				// source instead of building a target read.
				memo.put(childVertex, childEcr);
				EquivalenceClassReference curEcr = childEcr;
				Set<String> fkFields = new HashSet<String>();
				for (ConstraintEdge edge : childVertex.outGoingEdgeVertexMap
						.keySet()) {
					SourceVertex parentVertex = childVertex.outGoingEdgeVertexMap
							.get(edge);
					EquivalenceClassReference parentEcr = memo
							.get(parentVertex);
					if (parentEcr == null) {
						// add old id column
						if (oldIdSourceVertices.add(parentVertex)) {
							addXmlSourceFieldInSourceVertex(parentVertex);
						}
						SourceOperator parentOp = SourceOperator.fromXml(
								parentVertex, false);
						// connect target
						String targetConnection = targetMap.get(
								parentVertex.getSourceName())
								.getConnectionProperties().getProperty(
										"CONNECTIONNAME");
						// The parent is read through its own target's connection name taken from
						// targetMap. The same name is written into the source's connection
						// properties, and the table name gets the T_ prefix.
						parentOp.setConnectionName(targetConnection);
						Properties properties = parentOp.getSource()
								.getConnectionProperties();
						properties.setProperty(
								"CONNECTIONNAME", targetConnection);
						parentOp.getSource().setConnectionProperties(
								properties);
						((TableSource) parentOp.getSource()).setNamePrefix("T_");
						EquivalenceClass parentEc = TransformationUtils
								.ec(parentOp);
						parentEcr = TransformationUtils.ecr(parentEc);
						memo.put(parentVertex, parentEcr);
					}
					// Each edge wraps the previous chain, so a child row survives only if each
					// parent it references has a loaded row whose OLD_ID__c matches the child's
					// pair.first field.
					JoinOperator joinOperator = new JoinOperator(curEcr,
							parentEcr);
					joinOperator.setPushdown(false);
					joinOperator.setJoinType(JoinType.SEMI);
					List<Pair<String, String>> fieldPairs = edge.fieldPairs;
					for (Pair<String, String> pair : fieldPairs) {
						joinOperator
								.getJoinConditions()
								.add(new Expression[] {
										new FieldAccessExpression(0,
												pair.first),
										new FieldAccessExpression(
												1,
												SFDC_OLD_ID
														+ SFDC_CUSTOM_SUFFIX) });
					}
					EquivalenceClass joinEc = TransformationUtils
							.ec(joinOperator);
					EquivalenceClassReference joinEcr = TransformationUtils
							.ecr(joinEc);
					curEcr = joinEcr;
					// add old id column to target
					if (parentOldIdColumns.add(parentVertex.getSourceName())) {
						addParentOldIdColumnToTarget(
								childTarget, parentVertex
										.getSourceName());
						// create new field
						FieldBinding fb = new FieldBinding(
								parentVertex.getSourceName() + "_"
										+ SFDC_OLD_ID + SFDC_CUSTOM_SUFFIX,
								new Expression[] { new ConstantExpression(
										edge.fieldPairs.get(0).first,
										QualifiedType
												.stringType(18)) },
								QualifiedType.stringType(18));
						newFbs.add(fb);
					}
					fkFields.add(edge.fieldPairs.get(0).first);
				}
				// The child maps to its outermost join, or to its plain source when it has no
				// outgoing edges.
				vertexToEquivalenceClassMap.put(
						childVertex.getQualifiedName(),
						curEcr.getEquivalenceClass());
				vertexNameToVertexMap.put(
						childVertex.getQualifiedName(), childVertex);
				// remove reference columns from target table
				removeReferenceColumnsFromTarget(childTarget, childVertex);
				addTargetProperties(childTarget);
				planGraph.getRootTargets().add(childTarget);
				// Later groups look this target up by source name whenever this object is their
				// parent.
				targetMap.put(childVertex.getSourceName(), childTarget);
			}
			PlanGraphMaskingHandler.addMaskingComponent(entityGraph,
					vertexToEquivalenceClassMap, vertexNameToVertexMap,
					planUnit.globalPropertiesMap);
			// Only these projections get the per-child lookup bindings from newFbsMap.
			for (SourceVertex v : group) {
				addProjectOperatorToPlanGraphForExternalIdConnection(planGraph,
						v, vertexToEquivalenceClassMap, newFbsMap.get(v));
			}
			// optimize the plan graph before creating the task
			BasicTransformation.transform(planGraph);
			Map<Operator, Pushability> planMap = PushabilityAnalyzer.analyzePushability(planGraph);
			MappingMinimumCostEvaluator.evaluate(planGraph,planMap);
			MappingMinimumCostEvaluator.pruneForMinimum(planGraph);

			queue.addTaskToQueue(workflowTranslator
					.createTaskForPlanGraph(planGraph),
					TaskQueue.TASKLIST.PROCESS_SFDC_SUBSET);
		}

	}

	/**
	 * Drops every target field named as the first field of an outgoing edge's first pair, while
	 * other fields of multi-field keys stay. Example: fields Name, AccountId and OwnerId with one
	 * edge whose first pair starts with AccountId leave Name and OwnerId.
	 */
	private void removeReferenceColumnsFromTarget(TableSource target,
			SourceVertex targetVertex) {
		Set<String> refFields = new HashSet<String>();
		for (ConstraintEdge edge : targetVertex.outGoingEdgeVertexMap.keySet()) {
			refFields.add(edge.fieldPairs.get(0).first);
		}

		List<SourceField> newFields = new java.util.ArrayList<SourceField>();
		for (SourceField field : target.getFields()) {
			if (!refFields.contains(field.getName())) {
				newFields.add(field);
			}
		}
		// newFields is a separate list, so clearing the old one first does not empty the
		// replacement.
		target.getFields().clear();
		target.setFields(newFields);
	}

	/**
	 * Appends to the vertex's XML source an OLD_ID__c string field of precision 18 and scale 0,
	 * carrying the same attributes addOldIdColumnToTarget sets. A second call appends a second
	 * copy, which is why the caller guards it with oldIdSourceVertices.
	 */
	private void addXmlSourceFieldInSourceVertex(SourceVertex vertex) {
		XmlSourceField xmlSourceField = new XmlSourceField();
		xmlSourceField.setDATATYPE(SFDC_OLD_ID_DATA_TYPE);
		xmlSourceField.setNAME(SFDC_OLD_ID + SFDC_CUSTOM_SUFFIX);
		xmlSourceField.setPRECISION("18");
		xmlSourceField.setSCALE("0");
		xmlSourceField.setFIELDNUMBER("0");
		// add attributes
		XmlSourceFieldAttribute attribute = new XmlSourceFieldAttribute();
		attribute.setNAME("Createable");
		attribute.setVALUE("1");
		xmlSourceField.getFIELDATTRIBUTE().add(attribute);

		attribute = new XmlSourceFieldAttribute();
		attribute.setNAME("Updateable");
		attribute.setVALUE("1");
		xmlSourceField.getFIELDATTRIBUTE().add(attribute);

		attribute = new XmlSourceFieldAttribute();
		attribute.setNAME("External ID");
		attribute.setVALUE("1");
		xmlSourceField.getFIELDATTRIBUTE().add(attribute);

		attribute = new XmlSourceFieldAttribute();
		attribute.setNAME("SforceName");
		attribute.setVALUE(SFDC_OLD_ID + SFDC_CUSTOM_SUFFIX);
		xmlSourceField.getFIELDATTRIBUTE().add(attribute);

		attribute = new XmlSourceFieldAttribute();
		attribute.setNAME("IDLookUp");
		attribute.setVALUE("1");
		xmlSourceField.getFIELDATTRIBUTE().add(attribute);

		vertex.xmlSource.getSOURCEFIELD().add(xmlSourceField);
	}

	/**
	 * Turns on the Salesforce bulk API and bulk job monitoring by writing both flags as YES into
	 * the target's connection properties and setting them back.
	 */
	private void addTargetProperties(TableSource target) {
		Properties properties = target.getConnectionProperties();
		properties.setProperty(WorkflowAttributes.USE_SFDC_BULK_API.getName(),
				"YES");
		properties.setProperty(WorkflowAttributes.MONITOR_BULK_JOB.getName(),
				"YES");
		target.setConnectionProperties(properties);
	}

	/**
	 * Adds a plan root only when sv has an entry in the map and is a target. It passes each output
	 * field of the class's first operator through by name, then appends OLD_ID__c bound to a
	 * constant of SFDC_ID, then any lookup bindings in newFbs, which are null in the first flow.
	 * Later groups' joins match on this OLD_ID__c column.
	 */
	private void addProjectOperatorToPlanGraphForExternalIdConnection(
			PlanGraph planGraph, SourceVertex sv,
			Map<String, EquivalenceClass> vertexToEquivalenceClassMap,
			List<FieldBinding> newFbs) throws SystemException {
		EquivalenceClass ec = vertexToEquivalenceClassMap.get(sv
				.getQualifiedName());
		if (ec != null && sv.isTarget()) {
			EquivalenceClassReference ecr = TransformationUtils.ecr(ec);

			ProjectOperator projectOperator = new ProjectOperator(ecr);
			for (FieldBinding fb : OutputFieldsComputer
					.computeOutputFields(ecr.getEquivalenceClass()
							.getOperators().get(0))) {
				projectOperator.getFields().add(
						new FieldBinding(fb.getName(),
								new Expression[] { new OpaqueExpression(fb
										.getName(), fb.getType()) }, fb
										.getType()));
			}
			FieldBinding fb = new FieldBinding(
					SFDC_OLD_ID + SFDC_CUSTOM_SUFFIX,
					new Expression[] { new ConstantExpression(SFDC_ID,
							QualifiedType.stringType(18)) },
					QualifiedType.stringType(18));
			projectOperator.getFields().add(fb);
			if (newFbs != null) {
				projectOperator.getFields().addAll(newFbs);
			}
			EquivalenceClass projEc = TransformationUtils
					.ec(projectOperator);
			EquivalenceClassReference projEcr = TransformationUtils
					.ecr(projEc);
			planGraph.getRoots().add(projEcr);
		}
	}

	/**
	 * Group 0 holds vertices with no outgoing edge, or with one edge that leads back to
	 * themselves. Each later round takes every unplaced vertex whose outgoing edges all name, as
	 * sourcePair.second, a placed vertex or the vertex itself. Load order is the group index plus
	 * one; for example, A with no edges and B whose only edge names A give [A] with order 1 and
	 * [B] with order 2.
	 */
	private void createOrderedGroups() throws CyclicRelationException {
		Set<SourceVertex> visitedVertices = new HashSet<SourceVertex>();
		LinkedHashSet<SourceVertex> vertices = entityGraph.getVertices();
		LinkedHashSet<SourceVertex> startVertices = new LinkedHashSet<SourceVertex>();
		int order = 1;
		for (SourceVertex vertex : vertices) {
			// 1. Master table itself or
			// 2. no edge goes out from this table
			if ((vertex.outGoingEdgeVertexMap.isEmpty())
					|| (vertex.outGoingEdgeVertexMap.size() == 1 && vertex.outGoingEdgeVertexMap
							.entrySet().iterator().next().getValue() == vertex)) {
				startVertices.add(vertex);
				visitedVertices.add(vertex);
				vertex.setLoadOrder(order);
			}
			// filteredSource becomes the last vertex in graph order that has criteria, and it
			// stays null when no vertex has any.
			if (vertex.criterias != null && !vertex.criterias.isEmpty()) {
				filteredSource = vertex;
			}
		}
		orderGroups.add(startVertices);
		// process the rest of the vertices in bfs manner
		while (visitedVertices.size() != vertices.size()) {
			startVertices = new LinkedHashSet<SourceVertex>();
			order++;
			for (SourceVertex vertex : vertices) {
				if (visitedVertices.contains(vertex)) {
					continue;
				}
				boolean flag = true;
				for (ConstraintEdge outE : vertex.outGoingEdgeVertexMap.keySet()) {
					SourceVertex nextVertex = outE.sourcePair.second;
					if (!visitedVertices.contains(nextVertex)
							&& vertex != nextVertex) {
						flag = false;
						break;
					}
				}
				if (flag) {
					startVertices.add(vertex);
					vertex.setLoadOrder(order);
				}
			}
			// Objects that reference each other in a cycle never qualify, so they have no load order.
			if (startVertices.isEmpty()) {
				throw new CyclicRelationException(GeneralMessageEnum.HAS_CYCLIC_RELATION, unitXml, true);
			}
			orderGroups.add(startVertices);
			// The visited set grows only after a full round, so vertices in one group never
			// qualify through each other.
			visitedVertices.addAll(startVertices);
		}
	}

	private List<ConstraintEdge> getPath(SourceVertex startNode,
			SourceVertex endNode) {
		Set<SourceVertex> visitedNodes = new HashSet<SourceVertex>();
		return getPathDFS(startNode, endNode, visitedNodes);
	}

	/**
	 * Depth-first search over both edge directions that tries incoming edges before outgoing ones.
	 * visitedNodes stops revisits so cycles end, null means endNode is unreachable, and the first
	 * path found is not necessarily the shortest.
	 */
	private List<ConstraintEdge> getPathDFS(SourceVertex curNode,
			SourceVertex endNode, Set<SourceVertex> visitedNodes) {
		if (visitedNodes.contains(curNode)) {
			return null;
		}
		visitedNodes.add(curNode);
		if (curNode == endNode) {
			return new java.util.ArrayList<ConstraintEdge>();
		}
		for (Map.Entry<ConstraintEdge, SourceVertex> nextEntry : curNode.inComingEdgeVertexMap
				.entrySet()) {
			List<ConstraintEdge> retList = getPathDFS(nextEntry.getValue(),
					endNode, visitedNodes);
			if (retList != null) {
				ConstraintEdge edge = nextEntry.getKey();
				// An incoming edge is added as a new edge with its vertex pair and each field pair
				// swapped, leaving the graph's own edge unchanged. Outgoing edges are added as
				// they are.
				ConstraintEdge newEdge = new ConstraintEdge(null, null, null);
				newEdge.sourcePair = edge.sourcePair.invertedPair();
				newEdge.fieldPairs = new java.util.ArrayList<Pair<String, String>>();
				for (Pair<String, String> fieldPair : edge.fieldPairs) {
					newEdge.fieldPairs.add(fieldPair.invertedPair());
				}
				retList.add(newEdge);
				return retList;
			}
		}
		for (Map.Entry<ConstraintEdge, SourceVertex> nextEntry : curNode.outGoingEdgeVertexMap
				.entrySet()) {
			List<ConstraintEdge> retList = getPathDFS(nextEntry.getValue(),
					endNode, visitedNodes);
			if (retList != null) {
				retList.add(nextEntry.getKey());
				return retList;
			}
		}
		return null;
	}

	/**
	 * The target column is OLD_ID__c, a string of length 18, marked createable, updateable,
	 * external ID and ID lookup, so loaded rows keep the value the projection assigns.
	 */
	private void addOldIdColumnToTarget(TableSource target) {
		SourceField newField = new SourceField(
				SFDC_OLD_ID + SFDC_CUSTOM_SUFFIX, SFDC_OLD_ID,
				SFDC_OLD_ID_DATA_TYPE, 18, 0, false, 0, false);
		Properties sourceFieldAttributes = new Properties();
		sourceFieldAttributes.put("Createable", "1");
		sourceFieldAttributes.put("Updateable", "1");
		sourceFieldAttributes.put("External ID", "1");
		sourceFieldAttributes.put("SforceName", SFDC_OLD_ID + SFDC_CUSTOM_SUFFIX);
		sourceFieldAttributes.put("IDLookUp", "1");
		newField.setSourceFieldAttributes(sourceFieldAttributes);
		target.getFields().add(newField);
	}

	/**
	 * Same shape as addOldIdColumnToTarget, but the column is named after the parent, with
	 * SforceName parent.OLD_ID__c and Reference To set to the parent.
	 */
	private void addParentOldIdColumnToTarget(TableSource target, String parent) {
		SourceField newField = new SourceField(parent+"_"+
				SFDC_OLD_ID + SFDC_CUSTOM_SUFFIX, SFDC_OLD_ID,
				SFDC_OLD_ID_DATA_TYPE, 18, 0, false, 0, false);
		Properties sourceFieldAttributes = new Properties();
		sourceFieldAttributes.put("Createable", "1");
		sourceFieldAttributes.put("Updateable", "1");
		sourceFieldAttributes.put("External ID", "1");
		sourceFieldAttributes.put("SforceName", parent+"."+
				SFDC_OLD_ID + SFDC_CUSTOM_SUFFIX);
		sourceFieldAttributes.put("Reference To", parent);
		sourceFieldAttributes.put("IDLookUp", "1");
		newField.setSourceFieldAttributes(sourceFieldAttributes);
		target.getFields().add(newField);
	}

	private void createTruncateTargetTablesTask() {
	}

	private void createAddOldIdColumnTask() {
	}

	private void createRemoveOldIdColumnTask() {
	}
	
	/**
	 * Strips a trailing __c or __C; for example, Invoice__c and Invoice__C both give Invoice, and
	 * other names come back unchanged.
	 */
	private String getSFDCActualObjectName(String name) {
		if (name.endsWith(SFDC_CUSTOM_SUFFIX)
				|| name.endsWith(SFDC_CUSTOM_SUFFIX.toUpperCase())) {
			return name.substring(0, name.length()
					- SFDC_CUSTOM_SUFFIX.length());
		}
		return name;
	}
}
