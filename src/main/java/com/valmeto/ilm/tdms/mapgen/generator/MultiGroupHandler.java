package com.valmeto.ilm.tdms.mapgen.generator;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlMultiGroup;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.CommandTaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.MultiGroupSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.MultiGroupSourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.MultiGroupTarget;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ProjectOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.cost.MappingMinimumCostEvaluator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.pushdown.Pushability;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.pushdown.PushabilityAnalyzer;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.BasicTransformation;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.CommandTaskToWorkflowTaskTranslator;
import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenInplaceMaskingException;
import com.valmeto.ilm.tdms.mapgen.executor.TaskQueue;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.graph.constants.SourceVertexTypeEnum;
import com.valmeto.ilm.tdms.mapgen.graph.impl.EntityGraphToAlgebraTranslator;
import com.valmeto.ilm.tdms.mapgen.graph.impl.EntityGraphUtils;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.stagingscripts.DDLGeneratorForMultiGroup;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Creates the tasks for multi-group sources (IMS multi-hierarchical, multi-write VSAM and
 * sequential files). All tables of one MULTIGROUP are read through one multi-group source
 * operator and written through one multi-group target. With subset or masking the data goes
 * through the staging connection: source to S_ tables, S_ through masking/subset to T_ tables,
 * T_ tables to the multi-group target.
 */
public class MultiGroupHandler extends MappingGeneratorDefaultHandler {

	/**
	 * Prefixes of the staging tables, as written by DDLGeneratorForMultiGroup. The S_ prefix is
	 * also the one ShuffleNonRelationalHandler.updateDataPortsInfoForMultiGroupSources gives the
	 * shuffle dictionaries.
	 */
	private final static String SOURCE_STAGE_PREFIX = "S_";
	private final static String TARGET_STAGE_PREFIX = "T_";

	private static MapgenLogger logger = MapgenLogger.get(MultiGroupHandler.class);

	private EntityGraph entityGraph;

	/**
	 * @param helper MappingGeneratorHelper containing members required to generate mapping.
	 * @param entityGraph EntityGraph holding the multi-group source(s).
	 */
	public MultiGroupHandler(MappingGeneratorHelper helper, EntityGraph entityGraph) {
		instantiate(helper);
		this.entityGraph = entityGraph;
	}

	/**
	 * Queues the staging flow used when the graph has subset or masking components: create the
	 * staging tables, load the source into the S_ tables, run subset and masking from S_ into T_
	 * on the staging connection, write T_ into the multi-group target, drop the staging tables.
	 * In-place masking is refused, since a multi-group source cannot be updated in place.
	 */
	public void createTasksForMultiGroupSources() throws Exception {
		String maskingType = planUnit.globalPropertiesMap.get(WorkflowAttributes.MASKING_TYPE);
		if ("Inplace".equalsIgnoreCase(maskingType)) {
			throw new MapgenInplaceMaskingException(ExceptionEnum.InplaceNotSupportedForMultiGroupSources,
					new Object());
		}

		List<SourceVertex> groupVertices = new ArrayList<SourceVertex>();
		for (SourceVertex vertex : entityGraph.getVertices()) {
			if (isMultiGroupVertex(vertex, entityGraph)) {
				groupVertices.add(vertex);
			}
		}
		if (groupVertices.isEmpty()) {
			return;
		}

		// Staging scripts: one S_ and one T_ table per member table, with the columns of the source.
		Map<String, List<SourceField>> stagingFieldsMap = new LinkedHashMap<String, List<SourceField>>();
		for (SourceVertex vertex : groupVertices) {
			stagingFieldsMap.put(stagingName("", vertex.getSourceName()),
					TableSource.fromXmlSource(vertex, false).getFields());
		}
		DataSourceType stagingDbType = DataSourceType.fromSourceTargetTypeString(groupVertices.get(0).properties
				.get(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE));
		DDLGeneratorForMultiGroup ddlGenerator = new DDLGeneratorForMultiGroup(planCache, unitXml.first);
		String ddlPath = ddlGenerator.generateAndGetScriptPath(stagingFieldsMap, stagingDbType);
		queue.addTaskToQueue(new CommandTaskToWorkflowTaskTranslator(getScriptTask("CreateStagingForMultiGroup",
				ddlPath)), TaskQueue.TASKLIST.CREATE_STAGING_FOR_MULTIGROUP);
		queue.addTaskToQueue(new CommandTaskToWorkflowTaskTranslator(getScriptTask("DropStagingForMultiGroup",
				ddlGenerator.getDropScriptPath())), TaskQueue.TASKLIST.DROP_STAGING_FOR_MULTIGROUP);

		PlanUnit planUnitForStaging = planUnit.createPlanUnitForStaging();

		// Source -> S_ tables. The copies carry no criteria, masking or cascades, and write to staging.
		EntityGraph loadGraph = copyGroupGraph(groupVertices, false, true);
		PlanGraph loadPlan = getPlanGraphForEntityGraph(loadGraph, planUnit);
		renameStagingTables(loadPlan, loadGraph, null, SOURCE_STAGE_PREFIX);
		convertSourceOperator(loadPlan, loadGraph);
		logger.debug("Multi Group Source To Stage Plan Graph : " + loadPlan.getGraphVizRepresentation(false));
		queue.addTaskToQueue(workflowTranslator.createTaskForPlanGraph(loadPlan, planUnitForStaging),
				TaskQueue.TASKLIST.PROCESS_MULTIGROUP_SOURCE_TO_STAGE);

		// T_ tables -> multi-group target. Built before the original vertices are pointed at staging.
		EntityGraph unloadGraph = copyGroupGraph(groupVertices, true, false);
		PlanGraph unloadPlan = getPlanGraphForEntityGraph(unloadGraph, planUnit);
		renameStagingTables(unloadPlan, unloadGraph, TARGET_STAGE_PREFIX, null);
		convertTargetOperator(unloadPlan, unloadGraph);
		logger.debug("Multi Group Stage To Target Plan Graph : " + unloadPlan.getGraphVizRepresentation(false));
		queue.addTaskToQueue(workflowTranslator.createTaskForPlanGraph(unloadPlan, planUnit),
				TaskQueue.TASKLIST.PROCESS_MULTIGROUP_STAGE_TO_TARGET);

		// S_ -> subset and masking -> T_, all on the staging connection.
		for (SourceVertex vertex : groupVertices) {
			pointAtStaging(vertex, true, true);
		}
		EntityGraphUtils.transitiveClosureForGraph(entityGraph);
		PlanGraph instreamPlan = getPlanGraphForEntityGraph(entityGraph, planUnit);
		renameStagingTables(instreamPlan, entityGraph, SOURCE_STAGE_PREFIX, TARGET_STAGE_PREFIX);
		logger.debug("Multi Group Instream Plan Graph : " + instreamPlan.getGraphVizRepresentation(false));
		queue.addTaskToQueue(workflowTranslator.createTaskForPlanGraph(instreamPlan, planUnitForStaging),
				TaskQueue.TASKLIST.PROCESS_MULTIGROUP_INSTREAM);
	}

	/**
	 * Translates the entity graph into an optimised plan graph. Root i is written to root target i.
	 */
	public PlanGraph getPlanGraphForEntityGraph(EntityGraph graph, PlanUnit unit) throws Exception {
		EntityGraphUtils.updateQualificationAndDisqualificationSet(graph);
		PlanGraph pGraph = EntityGraphToAlgebraTranslator.translate(graph, graph.cECC, unit.globalPropertiesMap);
		BasicTransformation.transform(pGraph);
		Map<Operator, Pushability> pMap = PushabilityAnalyzer.analyzePushability(pGraph);
		MappingMinimumCostEvaluator.evaluate(pGraph, pMap);
		MappingMinimumCostEvaluator.pruneForMinimum(pGraph);
		return pGraph;
	}

	/**
	 * Replaces, per multi-group, the source operators over its member tables by one shared
	 * multi-group source operator, so the group is read by a single source qualifier with one row
	 * set per table. Operators reading such a class get the table's row set as input row set.
	 */
	public void convertSourceOperator(PlanGraph pGraph, EntityGraph graph) throws Exception {
		for (XmlMultiGroup xmlGroup : graph.getGroupNameToXMLMultiGroupMap().values()) {
			// Member source classes and the table (group) name each one reads.
			Map<EquivalenceClass, String> classToTable = new LinkedHashMap<EquivalenceClass, String>();
			Map<String, TableSource> tableSources = new LinkedHashMap<String, TableSource>();
			SourceVertex firstVertex = null;
			for (EquivalenceClassReference ecRef : pGraph.getAllEquivalenceClassReferences()) {
				EquivalenceClass ec = ecRef.getEquivalenceClass();
				if (ec.getOperators().isEmpty() || !(ec.getOperators().get(0) instanceof SourceOperator)) {
					continue;
				}
				SourceOperator srcOp = (SourceOperator) ec.getOperators().get(0);
				SourceVertex vertex = srcOp.getSourceVertex();
				if (!(srcOp.getSource() instanceof TableSource) || vertex == null
						|| !xmlGroup.getNAME().equals(vertex.getGroupName())) {
					continue;
				}
				if (!tableSources.containsKey(vertex.getQualifiedName())) {
					tableSources.put(vertex.getQualifiedName(), (TableSource) srcOp.getSource());
				}
				if (firstVertex == null) {
					firstVertex = vertex;
				}
				classToTable.put(ec, srcOp.getSource().getName().split(Pattern.quote(xmlGroup.getNAME() + ":"))[1]);
			}
			if (classToTable.isEmpty()) {
				continue;
			}

			MultiGroupSource mgSource = MultiGroupSource.fromTableSources(
					new ArrayList<TableSource>(tableSources.values()), xmlGroup, false);
			MultiGroupSourceOperator mgOp = MultiGroupSourceOperator.fromMultiGroupSource(mgSource);
			mgOp.setSourceVertex(firstVertex);
			for (EquivalenceClass ec : classToTable.keySet()) {
				ec.getOperators().set(0, mgOp);
				mgOp.getEquivalenceClasses().add(ec);
				if (mgOp.getEquivalenceClass() == null) {
					mgOp.setEquivalenceClass(ec);
				}
			}

			// Consumers of a member class read that table's row set.
			for (EquivalenceClassReference ecRef : pGraph.getAllEquivalenceClassReferences()) {
				for (Operator op : ecRef.getEquivalenceClass().getOperators()) {
					if ((op.getOpcode() == Opcode.PROJECT || op.getOpcode() == Opcode.LOOKUP)
							&& !op.getChildren().isEmpty()
							&& classToTable.containsKey(op.getChildren().get(0).getEquivalenceClass())) {
						op.setInputRSName(classToTable.get(op.getChildren().get(0).getEquivalenceClass()));
					}
				}
			}

			// A root target that does not name the table (e.g. a staging table) gets a projection
			// over the table's row set, since only "<group>:<table>" names select a row set.
			for (int i = 0; i < pGraph.getRoots().size(); i++) {
				EquivalenceClass rootClass = pGraph.getRoots().get(i).getEquivalenceClass();
				String targetName = pGraph.getRootTargets().get(i).getName();
				if (!classToTable.containsKey(rootClass)
						|| (targetName != null && targetName.startsWith(xmlGroup.getNAME() + ":"))) {
					continue;
				}
				String table = classToTable.get(rootClass);
				ProjectOperator projOp = new ProjectOperator(pGraph.getRoots().get(i));
				projOp.setInputRSName(table);
				for (SourceField f : mgSource.getFields()) {
					if (f.getTableName() != null && f.getTableName().equals(xmlGroup.getNAME() + ":" + table)) {
						projOp.getFields().add(new FieldBinding(f.getName(),
								new Expression[] { new FieldAccessExpression(0, f.getName()) },
								PowerCenterUtils.createType(mgSource.getConnectionType(), f.getDataType(),
										f.getPrecision(), f.getScale())));
					}
				}
				pGraph.getRoots().set(i, TransformationUtils.ecr(TransformationUtils.ec(projOp)));
			}
		}
	}

	/**
	 * Replaces, per multi-group, the root targets over its member tables by one multi-group target
	 * that writes each table from its own root class. Roots and root targets keep the same length.
	 */
	public void convertTargetOperator(PlanGraph pGraph, EntityGraph graph) throws Exception {
		for (XmlMultiGroup xmlGroup : graph.getGroupNameToXMLMultiGroupMap().values()) {
			List<TableSource> tableSources = new ArrayList<TableSource>();
			List<EquivalenceClassReference> ecrs = new ArrayList<EquivalenceClassReference>();
			int firstIndex = -1;
			for (int i = 0; i < pGraph.getRootTargets().size(); i++) {
				Datasource target = pGraph.getRootTargets().get(i);
				if (target instanceof TableSource && target.getSourceGroup() != null
						&& xmlGroup.getNAME().equals(target.getSourceGroup().getName())) {
					tableSources.add((TableSource) target);
					ecrs.add(pGraph.getRoots().get(i));
					if (firstIndex < 0) {
						firstIndex = i;
					}
				}
			}
			if (tableSources.isEmpty()) {
				continue;
			}
			MultiGroupTarget mgTarget = MultiGroupTarget.fromTableSources(tableSources, ecrs, xmlGroup);
			mgTarget.setSources(tableSources);
			mgTarget.setLoadOrderNumber(tableSources.get(0).getLoadOrderNumber());

			pGraph.getRootTargets().removeAll(tableSources);
			for (EquivalenceClassReference ecr : ecrs) {
				pGraph.getRoots().remove(ecr);
			}
			pGraph.getRoots().add(firstIndex, ecrs.get(0));
			pGraph.getRootTargets().add(firstIndex, mgTarget);
		}
	}

	/**
	 * @return true if the vertex is a member table of one of the graph's multi-groups.
	 */
	private static boolean isMultiGroupVertex(SourceVertex vertex, EntityGraph graph) {
		return vertex.getGroupName() != null && graph.getGroupNameToXMLMultiGroupMap().containsKey(vertex.getGroupName());
	}

	/**
	 * Staging table name for a member table, e.g. "S_" and "IMSDB:ORDERS" give "S_IMSDB_ORDERS".
	 */
	private static String stagingName(String prefix, String sourceName) {
		return prefix + sourceName.replaceAll("[^\\w]+", "_");
	}

	/**
	 * Copies the member vertices as plain GROUP vertices (no criteria, masking or cascades) into a
	 * graph of their own, reading from and/or writing to the staging connection.
	 */
	private EntityGraph copyGroupGraph(List<SourceVertex> groupVertices, boolean readStaging, boolean writeStaging) {
		LinkedHashSet<SourceVertex> vertices = new LinkedHashSet<SourceVertex>();
		for (SourceVertex vertex : groupVertices) {
			SourceVertex copy = new SourceVertex(vertex.getDBDName(), vertex.getSourceName(), vertex.xmlSource);
			copy.properties.putAll(vertex.properties);
			copy.pks.addAll(vertex.pks);
			copy.setType(SourceVertexTypeEnum.GROUP);
			copy.setGroupName(vertex.getGroupName());
			copy.setLoadOrder(vertex.getLoadOrder());
			copy.globalProperties = vertex.globalProperties;
			pointAtStaging(copy, readStaging, writeStaging);
			vertices.add(copy);
		}
		return new EntityGraph(entityGraph.getName(), vertices, new LinkedHashSet<>(), new LinkedHashSet<>(), null,
				new ArrayList<>(), entityGraph.getGroupNameToXMLMultiGroupMap());
	}

	/**
	 * Points the vertex's source and/or target connection at its staging connection, as
	 * InplaceBatchUpdateHandler does for targets. Owner and prefix belong to the original
	 * connections and are dropped.
	 */
	private static void pointAtStaging(SourceVertex vertex, boolean source, boolean target) {
		if (source) {
			vertex.properties.put(WorkflowAttributes.SOURCE_CONNECTION,
					vertex.properties.get(WorkflowAttributes.STAGING_CONNECTION));
			vertex.properties.put(WorkflowAttributes.SOURCE_CONNECTION_DATABASE_SUBTYPE, "");
			vertex.properties.put(WorkflowAttributes.SOURCE_CONNECTION_DATABASE_TYPE,
					vertex.properties.get(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE));
			vertex.properties.put(WorkflowAttributes.SOURCE_CONNECTION_TYPE,
					vertex.properties.get(WorkflowAttributes.STAGING_CONNECTION_TYPE));
			vertex.properties.remove(WorkflowAttributes.SOURCE_OWNER_NAME);
		}
		if (target) {
			vertex.properties.put(WorkflowAttributes.TARGET_CONNECTION,
					vertex.properties.get(WorkflowAttributes.STAGING_CONNECTION));
			vertex.properties.put(WorkflowAttributes.TARGET_CONNECTION_DATABASE_SUBTYPE, "");
			vertex.properties.put(WorkflowAttributes.TARGET_CONNECTION_DATABASE_TYPE,
					vertex.properties.get(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE));
			vertex.properties.put(WorkflowAttributes.TARGET_CONNECTION_TYPE,
					vertex.properties.get(WorkflowAttributes.STAGING_CONNECTION_TYPE));
			vertex.properties.remove(WorkflowAttributes.TARGET_PREFIX_NAME);
		}
	}

	/**
	 * Renames the member tables read by source operators (sourcePrefix) and written as root
	 * targets (targetPrefix) to their staging tables; a null prefix leaves that side alone.
	 * Staging targets are truncated and loaded normally, like the shuffle staging tables.
	 */
	private static void renameStagingTables(PlanGraph pGraph, EntityGraph graph, String sourcePrefix,
			String targetPrefix) {
		if (sourcePrefix != null) {
			// One source may sit in several classes; each is renamed once.
			Set<Datasource> renamed = Collections.newSetFromMap(new IdentityHashMap<Datasource, Boolean>());
			for (EquivalenceClassReference ecRef : pGraph.getAllEquivalenceClassReferences()) {
				for (Operator op : ecRef.getEquivalenceClass().getOperators()) {
					if (op instanceof SourceOperator && ((SourceOperator) op).getSourceVertex() != null
							&& isMultiGroupVertex(((SourceOperator) op).getSourceVertex(), graph)) {
						Datasource ds = ((SourceOperator) op).getSource();
						if (renamed.add(ds)) {
							ds.setName(stagingName(sourcePrefix, ds.getName()));
							// The relational table-name properties still hold the member name.
							Properties props = ds.getConnectionProperties();
							for (String key : new String[] { "Source Table Name", "Target Table Name" }) {
								if (props.getProperty(key) != null) {
									props.setProperty(key, ds.getName());
								}
							}
							ds.setConnectionProperties(props);
						}
					}
				}
			}
		}
		if (targetPrefix != null) {
			for (Datasource target : pGraph.getRootTargets()) {
				if (target.getSourceGroup() != null
						&& graph.getGroupNameToXMLMultiGroupMap().containsKey(target.getSourceGroup().getName())) {
					target.setName(stagingName(targetPrefix, target.getName()));
					Properties props = new Properties();
					props.setProperty("Target load type", "Normal");
					props.setProperty("Truncate target table option", "Yes");
					props.setProperty("Update as Update", "Yes");
					target.setConnectionProperties(props);
				}
			}
		}
	}

	/**
	 * Script task running the given staging script over the MAPGEN_JDBC_* connection.
	 */
	private CommandTaskOperator getScriptTask(String name, String scriptPath) throws IOException {
		return CommandTaskOperator.getCommandTaskOperator(name, "ScriptExecutor", planCache, scriptPath,
				planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_DRIVER),
				planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_URL),
				planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_USER_NAME),
				planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_PASSWORD));
	}
}
