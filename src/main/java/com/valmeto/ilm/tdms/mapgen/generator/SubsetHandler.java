/*
 * Builds the data-movement tasks for one subset workflow unit and queues them. The entity graph is
 * taken as given or read from the unit's scope XML and control file. It is then closed, expanded
 * and checked for cycles, and translated into a plan graph that is optimized, costed and pruned.
 * An acyclic graph yields source-to-target tasks. A cyclic one yields an ordered chain: create
 * staging tables, load source to staging, run recursive qualification and optional
 * disqualification, load staging to target, drop staging. Each intermediate graph is stored as
 * Graphviz text in the caller's map.
 */
package com.valmeto.ilm.tdms.mapgen.generator;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.cost.MappingMinimumCostEvaluator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.pushdown.Pushability;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.pushdown.PushabilityAnalyzer;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.BasicTransformation;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.CommandTaskToWorkflowTaskTranslator;
import com.valmeto.ilm.tdms.mapgen.executor.TaskQueue;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.GroupGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.graph.impl.CyclicPlanGraphUtils;
import com.valmeto.ilm.tdms.mapgen.graph.impl.EntityGraphToAlgebraTranslator;
import com.valmeto.ilm.tdms.mapgen.graph.impl.EntityGraphUtils;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.GeneralMessageEnum;
import com.valmeto.ilm.tdms.mapgen.recexec.util.RecExecUtil;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.ScopeXMLToEntityGraph;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.UpdateEntityGraphFromControl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A controller for subset workflow.
 */
public class SubsetHandler extends MappingGeneratorDefaultHandler {

    /**
     * Per-instance logger; it receives the cycle flag, the cyclic-scenario error text, the final
     * plan graph and every stored visualization.
     */
    private MapgenLogger logger = MapgenLogger.get (SubsetHandler.class);
    
	/**
	 * Caller-owned map from file name to Graphviz text; it is set by processSubset before
	 * processing and is filled in place, so the caller sees every stage's graph afterwards.
	 */
	private Map<String,String> fileNameToDotMap = null;
    
    
    /**
     * Entry point: a fresh handler per call, so no state carries over between units; eg may be
     * null, in which case the graph is built from the unit's XML.
     */
    public static void processSubset(MappingGeneratorHelper mgh, EntityGraph eg,
            Map<String, String> fileNameToDotMap) throws Exception {
        SubsetHandler sHandler = new SubsetHandler();
        // instantiate runs before processing because processCustomSubset reads the inherited
        // planUnit, planCache, unitXml, xmlDir, controlName, queue and workflowTranslator.
        sHandler.instantiate(mgh);
        sHandler.fileNameToDotMap = fileNameToDotMap;
        sHandler.processCustomSubset(eg);
    }
    
    /**
     * Runs the whole subset pipeline and adds tasks to queue in the order they must execute; the
     * cyclic branch rebuilds the entity graph from XML more than once because earlier steps mutate
     * it.
     */
    private void processCustomSubset(EntityGraph eg) throws Exception {

        GroupGraph groupedEntityGraph = null;
        RecExecUtil recExecUtil = null;
        List <SourceVertex> originalSourceVertices = null;
        List <Datasource> originalRootTargets = null;
        // Fixed file names written into planCache for the recursive qualification and
        // disqualification command tasks; the later task definitions refer to the same names.
        String recExecFilename = "RecExec.xml";
        String recExecDQFilename = "RecExecDQ.xml";
        ScopeXMLToEntityGraph scopeToEG = null;
        UpdateEntityGraphFromControl updateEGFromControl = null;
        
        // Boolean.valueOf yields true only for the text true in any case, so a missing attribute
        // (null) or any other value means not forced.
        boolean forcedCyclic = Boolean.valueOf(planUnit.globalPropertiesMap.get(WorkflowAttributes.FORCED_CYCLIC));

        // With no graph supplied, it is read from planCache/<unit>.xml and then patched from the
        // control file under xmlDir; visualizations are named from unitXml.first with everything
        // from the first .xml onward cut, e.g. Orders gives Orders_01__Original.gv.
        if (null == eg) {
            scopeToEG = new ScopeXMLToEntityGraph(planUnit);

            scopeToEG.createEntityGraphFromXML(planUnit.globalPropertiesMap
                    .get(WorkflowAttributes.PMREP_CACHE_DIR), planCache,
                    (planCache + File.separatorChar + unitXml.first + ".xml"));

            eg = scopeToEG.getEntityGraph();

            // update control node
            updateEGFromControl = new UpdateEntityGraphFromControl(planUnit.globalPropertiesMap);
            updateEGFromControl.updateFromControl((xmlDir + File.separatorChar
                    + controlName), scopeToEG);

            // - Visualization of Base Entity Graph.
            fileNameToDotMap.put (unitXml.first.split("\\.xml")[0]+"_01__Original"+".gv", EntityGraphUtils.getDotGraphVisualization(eg));
        }

        // Primary keys are synthesized only when the implicit primary key attribute is exactly
        // true, same parsing as above.
        if (Boolean.valueOf(planUnit.globalPropertiesMap
                .get(WorkflowAttributes.IMPLICIT_PRIMARY_KEY))) {
            EntityGraphUtils.createPKsIfNotExisting(eg);
        }

        // Closure runs before the cycle test so that relationships implied through intermediate
        // entities are counted when looking for cycles.
        EntityGraphUtils.transitiveClosureForGraph(eg);
        // - Visualization of Entity Graph (with closure).
        fileNameToDotMap.put (unitXml.first.split("\\.xml")[0]+"_02__Closure"+".gv", EntityGraphUtils.getDotGraphVisualization(eg));
        
        boolean isCyclic = EntityGraphUtils.hasCyclicEntityRelationship(eg);
        logger.info(GeneralMessageEnum.HAS_CYCLIC_RELATION, unitXml, isCyclic);
        
        // If explicitly marked, the graph needs to have cyclic handling
        // Forcing the graph to be processed with Cyclic Handling will lead to
        // cyclic plan graph
        isCyclic = isCyclic || forcedCyclic;

        // The acyclic attempt: load order follows constraints, and major-relationship loop
        // expansion is attempted only when the constraint check has run and found no cyclic
        // constraint; otherwise the graph is just closed again.
        if (!isCyclic) {
            EntityGraphUtils.setLoadOrderBasedOnConstraints(eg);
            if (eg.isCyclicConstraintCheckValidated() && !eg.isCyclicConstraint()) {
                EntityGraphUtils.expand(eg);

                // - Visualization of Loop Expansion
                fileNameToDotMap.put (unitXml.first.split("\\.xml")[0]+"_03__MajorExpansion"+".gv", EntityGraphUtils.getDotGraphVisualization(eg));
            }
            
            EntityGraphUtils.transitiveClosureForGraph(eg);
            // - Visualization of Entity Graph (after loop expansion)
            fileNameToDotMap.put (unitXml.first.split("\\.xml")[0]+"_04__MajorClosure"+".gv", EntityGraphUtils.getDotGraphVisualization(eg));

            // Expansion can remove or leave cycles, so the flag is recomputed from the expanded
            // graph; if still cyclic, the expanded graph is thrown away below.
            isCyclic = EntityGraphUtils.hasCyclicEntityRelationship(eg);
            logger.info(GeneralMessageEnum.HAS_CYCLIC_RELATION, unitXml, isCyclic);
        }

        // Handling cyclic dependency
        if (isCyclic) {
            // - Handling Cyclic Dependency (Creating Staging Tables)
            // when expansion fails to remove cyclic relationship, or the
            // graph was explicitly marked as cyclic
            scopeToEG = new ScopeXMLToEntityGraph(planUnit);

            // The cyclic path restarts from a freshly read graph, so expansion changes made above
            // do not reach staging processing; keys are added here only when cycling was forced,
            // not by the implicit-key attribute.
            scopeToEG.createEntityGraphFromXML(planUnit.globalPropertiesMap
                    .get(WorkflowAttributes.PMREP_CACHE_DIR), planCache,
                    (planCache + File.separatorChar + unitXml.first + ".xml"));

            eg = scopeToEG.getEntityGraph();
            if (forcedCyclic) {
                EntityGraphUtils.createPKsIfNotExisting(eg);
            }

            // update control node
            updateEGFromControl = new UpdateEntityGraphFromControl(planUnit.globalPropertiesMap);
            updateEGFromControl.updateFromControl((xmlDir + File.separatorChar
                    + controlName), scopeToEG);

            EntityGraphUtils.transitiveClosureForGraph(eg);

            // The fixed explanation of likely causes is logged at error level whenever
            // staging-based cyclic handling is used.
            logger.error (getcyclicmessage());
            
            // JDBC driver, URL, user and password come from global properties and are passed to
            // RecExecUtil for the recursive evaluation commands.
            String driver = planUnit.globalPropertiesMap
                    .get(WorkflowAttributes.MAPGEN_JDBC_DRIVER);
            String url = planUnit.globalPropertiesMap
                    .get(WorkflowAttributes.MAPGEN_JDBC_URL);
            String userName = planUnit.globalPropertiesMap
                    .get(WorkflowAttributes.MAPGEN_JDBC_USER_NAME);
            String password = planUnit.globalPropertiesMap
                    .get(WorkflowAttributes.MAPGEN_JDBC_PASSWORD);
            // Staging database type is read from the first vertex only, so the graph needs at
            // least one vertex and all vertices are assumed to share one staging connection type.
            String dbType = eg.getVertices().iterator().next().properties
                    .get(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE);

            DataSourceType dbTypeSrc = DataSourceType.fromSourceTargetTypeString(dbType);

            recExecUtil = new RecExecUtil(planUnit, eg, dbTypeSrc, driver, url,
                    userName, password);

            // Generate file that will be used during execution of
            // stored procedure / script command task
            recExecUtil.createXmlFromEntityGraph(planCache, unitXml.first,
                    recExecFilename);
            // Writes the disqualification input beside RecExec.xml; whether its task is queued is
            // decided later by isDqTaskRequired.
            recExecUtil.createXmlForDisqualification(planCache, unitXml.first,
                    recExecDQFilename);

            // Captured before grouping replaces eg: originalRootTargets keeps each vertex as a
            // root-target table source and is later used to build the staging-to-target mapping.
            originalSourceVertices = new ArrayList<SourceVertex>();
            originalRootTargets = new ArrayList<Datasource>();
            for (SourceVertex x : eg.getVertices()) {
            	originalSourceVertices.add(x);
                originalRootTargets.add(TableSource.fromXmlSource(x, true));
            }

            // From here eg is the grouped graph's entity graph; groupedEntityGraph stays non-null
            // only on this path, which is the only path that later reads its source vertex map.
            groupedEntityGraph = EntityGraphUtils.convertToGroupGraph(eg);
            eg = groupedEntityGraph.getEntityGraph();
        }

        // - Updating Qualification and Disqualification
        EntityGraphUtils.updateQualificationAndDisqualificationSet(eg);
        // - Visualization of Entity Graph (with updated qualification sets).
        fileNameToDotMap.put (unitXml.first.split("\\.xml")[0]+"_05__UpdatedQDQSet"+".gv", EntityGraphUtils.getDotGraphVisualization(eg));
        

        // Translation uses the current eg, the grouped graph when cyclic, together with its cECC
        // field and the global properties.
        PlanGraph pGraph = EntityGraphToAlgebraTranslator.translate(eg, eg.cECC,
                planUnit.globalPropertiesMap);

        // - Visualization of Plangraph
        fileNameToDotMap.put (unitXml.first.split("\\.xml")[0]+"_06__PlanGraph"+".gv", pGraph.getGraphVizRepresentation(true));
        fileNameToDotMap.put (unitXml.first.split("\\.xml")[0]+"_07__PlanGraphSimple"+".gv", pGraph.getGraphVizRepresentation(false));
  
        // Basic plan transformations run here only for acyclic graphs; cyclic graphs instead get
        // the cyclic plan-graph update, which needs the grouped vertex map and recExecUtil.
        if (!isCyclic) {
            BasicTransformation.transform(pGraph);
            // - Visualization of Optimized Plangraph
            fileNameToDotMap.put (unitXml.first.split("\\.xml")[0]+"_08__PGraphOpt"+".gv", pGraph.getGraphVizRepresentation(false));
            
        }

        //
        // Cyclic change for Plan Graph
        //
        if (isCyclic) {
            CyclicPlanGraphUtils.updatePlanGraphForCyclic(pGraph,
                    groupedEntityGraph.getSourceVertexMap(), recExecUtil);
        }
        // Pushability must be computed first because cost evaluation takes its result, and pruning
        // keeps the minimum only after costs are assigned; the _09 and _10 files show the graph
        // before and after pruning.
        Map<Operator, Pushability> pMap = PushabilityAnalyzer
                .analyzePushability(pGraph);
        // Calculate costing for the entire mapping
        MappingMinimumCostEvaluator.evaluate(pGraph, pMap);
        // - Visualization of Optimized Plangraph increase costs
        fileNameToDotMap.put (unitXml.first.split("\\.xml")[0]+"_09__PGraphOptCost"+".gv", pGraph.getGraphVizRepresentation(false));

        // Pruning based on costing
        MappingMinimumCostEvaluator.pruneForMinimum(pGraph);
        // - Visualization of Optimized Plangraph pruned
        fileNameToDotMap.put (unitXml.first.split("\\.xml")[0]+"_10__PGraphOptPrune"+".gv", pGraph.getGraphVizRepresentation(false));
        // Logs the final pruned plan graph in its simple form.
        logger.info(GeneralMessageEnum.GRAPH_VIZUALIZATION, pGraph.getGraphVizRepresentation(false));
        // Create task and add tasks to respective queues
        if (isCyclic) {
            // For cyclic scenario, the graph will be calculated with
            // workflow / mapping
            // The source-target may be considered as independent graphs from
            // the rest of the system
            // - Cyclic - Create Staging Temporary Tables (For Cyclic
            // Processing)
            queue.addTaskToQueue(new CommandTaskToWorkflowTaskTranslator( recExecUtil.getTaskForCreatingStagingTables(planCache)),
                    TaskQueue.TASKLIST.CREATE_STAGING_FOR_CYCLIC);

            // Source-to-staging tasks use a staging variant of the plan unit, while
            // staging-to-target below uses the original planUnit.
            PlanUnit planUnitForStaging = planUnit.createPlanUnitForStaging();
            // - Cyclic - Process Source To Staging Temporary Tables
            boolean parallelizable = pGraph.analyzeParallelizabilityWithDependentGroups(planUnitForStaging);
            // If the plan graph splits into independent dependent groups, each becomes its own
            // task; otherwise a single mapping task carries the whole graph.
            if ( parallelizable){
                //create parallel tasks and add these to queue
                queue.addTasksToQueue(workflowTranslator.createParallelTasksForPlanGraph(pGraph, planUnitForStaging),
                        TaskQueue.TASKLIST.PROCESS_CYCLIC_SOURCE_TO_STAGE);
            }else{
                //create one mapping and add to task queue
                queue.addTaskToQueue(workflowTranslator
                        .createTaskForPlanGraph(pGraph, planUnitForStaging),
                        TaskQueue.TASKLIST.PROCESS_CYCLIC_SOURCE_TO_STAGE);
            }
            
            
            // - Cyclic - Update Qualification Component by protecting referential
            // integrity
            queue.addTaskToQueue(new CommandTaskToWorkflowTaskTranslator(recExecUtil.getTaskForRecursiveEvaluation(planCache,
                    unitXml.first, recExecFilename)),
                    TaskQueue.TASKLIST.UPDATE_QUALIFICATIONS_FOR_CYCLIC);
            // If we have DQ information required, then we will trigger DQ task
            if (recExecUtil.isDqTaskRequired()) {
                // - Cyclic - Update DQ from Qualification Component by
                // protecting referential
                // integrity
                queue.addTaskToQueue(new CommandTaskToWorkflowTaskTranslator(recExecUtil.getTaskForRecursiveEvaluationDQ(planCache,
                        unitXml.first, recExecDQFilename)),
                        TaskQueue.TASKLIST.UPDATE_DISQUALIFICATIONS_FOR_CYCLIC);
            }

            // Creating PlanGraph for Staging --> Target (For Cyclic
            // Processing)
            scopeToEG = new ScopeXMLToEntityGraph(planUnit);

            // A third fresh graph is read for the staging-to-target leg; only closure is applied,
            // with no loop expansion or grouping.
            scopeToEG.createEntityGraphFromXML(planUnit.globalPropertiesMap
                    .get(WorkflowAttributes.PMREP_CACHE_DIR), planCache,
                    (planCache + File.separatorChar + unitXml.first + ".xml"));

            eg = scopeToEG.getEntityGraph();
            if (forcedCyclic) {
                EntityGraphUtils.createPKsIfNotExisting(eg);
            }

            // update control node
            updateEGFromControl = new UpdateEntityGraphFromControl(planUnit.globalPropertiesMap);
            updateEGFromControl.updateFromControl((xmlDir + File.separatorChar
                    + controlName), scopeToEG);

            // Loop Expansion is not required
            EntityGraphUtils.transitiveClosureForGraph(eg);

            // Every vertex of this fresh graph is tagged with the O_ name prefix; these vertices,
            // plus the earlier root targets, define how staging rows are written to the real
            // targets.
            originalSourceVertices = new ArrayList<SourceVertex>();
            for (SourceVertex x : eg.getVertices()) {
                originalSourceVertices.add(x);
                x.properties.put(WorkflowAttributes.VERTEX_NAME_PREFIX, "O_");
            }

            // Builds the staging-to-target plan from the source-to-staging plan graph and
            // recExecUtil, then always applies basic transformations, pushability, costing and
            // pruning in the same order as above.
            PlanGraph postPlanGraph = CyclicPlanGraphUtils
                    .createStagingToTargetMapping(recExecUtil, originalSourceVertices,
                            originalRootTargets, pGraph, eg, planUnit.globalPropertiesMap);
            BasicTransformation.transform(postPlanGraph);

            Map<Operator, Pushability> postPlanMap = PushabilityAnalyzer
                    .analyzePushability(postPlanGraph);
            // Calculate costing for the entire mapping
            MappingMinimumCostEvaluator.evaluate(postPlanGraph, postPlanMap);
            MappingMinimumCostEvaluator.pruneForMinimum(postPlanGraph);

            //parallelizability analysis is to be made 
            parallelizable = postPlanGraph.analyzeParallelizabilityWithDependentGroups(planUnit);
            if ( parallelizable){
              //create parallel tasks and add these to queue
                queue.addTasksToQueue(workflowTranslator.createParallelTasksForPlanGraph(postPlanGraph,planUnit), TaskQueue.TASKLIST.PROCESS_CYCLIC_STAGE_TO_TARGET);
            }else{
              //create one mapping and add to task queue
              queue.addTaskToQueue(workflowTranslator.createTaskForPlanGraph(postPlanGraph, planUnit), TaskQueue.TASKLIST.PROCESS_CYCLIC_STAGE_TO_TARGET);
            }

            // Dropping staging tables is queued last so that it follows the staging-to-target
            // load.
            queue.addTaskToQueue(new CommandTaskToWorkflowTaskTranslator(recExecUtil
                    .getTaskForDroppingStagingTables(planCache)),
                    TaskQueue.TASKLIST.DROP_STAGING_FOR_CYCLIC);

        } else {
          //parallelizability is checked
          boolean parallelizable = pGraph.analyzeParallelizabilityWithDependentGroups(planUnit);
          // Acyclic result goes to the default source-to-target list; the single-task case uses
          // the overload that takes only the plan graph.
          if ( parallelizable){
            //create parallel tasks and add these to queue
              queue.addTasksToQueue(workflowTranslator.createParallelTasksForPlanGraph(pGraph,planUnit), TaskQueue.TASKLIST.DEFAULT_SOURCE_TO_TARGET);
            }else{
              //create one mapping and add to task queue
              queue.addTaskToQueue(workflowTranslator.createTaskForPlanGraph(pGraph), TaskQueue.TASKLIST.DEFAULT_SOURCE_TO_TARGET);
            }
        }
        
        // Every collected visualization, including entries the caller put in the map beforehand,
        // is written at debug level after queuing.
        for (Map.Entry<String, String> f : fileNameToDotMap.entrySet()) {
			logger.debug("Graphs ("+f.getKey()+") : "+f.getValue());
		}
    }
    
    /**
     * Returns constant text listing three graph shapes that lead to cyclic subset evaluation; it
     * is public and static so it can be used without a handler.
     */
    public static String getcyclicmessage() {
        String errorMessage = "Subset evaluation can tend to be cyclic in the following scenarios.\n" +
                "\t1. Constraints causing cyclic relationship\n" +
                "\t2. A table having two or more parents with Major relationship.\n" +
                "\t3. A table with 2 or more parents with Minor relationship and conjunctive criteria on parent and child." ;
        return errorMessage;
    }


}
