/*
 * Finds shuffle-masked ports whose dictionary lookup table is not relational, redirects those
 * ports to lookups in staging tables, and queues the workflow tasks that build and fill those
 * tables. getDataPortAndVertexPair scans the entity graph and adds to the shared dataPorts and
 * portMap, so hasNonRelationalShuffle or updateDataPortsInfoForMultiGroupSources must run before
 * createTasksForNonRelationalShuffle, which otherwise returns at once. That method first plans a
 * mapping that copies the affected sources into staging and builds newGraph. It then writes create
 * and drop DDL scripts from newGraph and queues a script-executor command task for each.
 */
package com.valmeto.ilm.tdms.mapgen.generator;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.CommandTaskOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.cost.MappingMinimumCostEvaluator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.pushdown.Pushability;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.pushdown.PushabilityAnalyzer;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.BasicTransformation;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.CommandTaskToWorkflowTaskTranslator;
import com.valmeto.ilm.tdms.mapgen.exceptions.CaughtException;
import com.valmeto.ilm.tdms.mapgen.exceptions.InvalidMappingParameterNameException;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.executor.TaskQueue;
import com.valmeto.ilm.tdms.mapgen.graph.DataMaskUnit;
import com.valmeto.ilm.tdms.mapgen.graph.DataPort;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.InputDataPort;
import com.valmeto.ilm.tdms.mapgen.graph.InputOutputDataPort;
import com.valmeto.ilm.tdms.mapgen.graph.OutputDataPort;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.graph.constants.SourceVertexTypeEnum;
import com.valmeto.ilm.tdms.mapgen.graph.impl.EntityGraphToAlgebraTranslator;
import com.valmeto.ilm.tdms.mapgen.graph.impl.EntityGraphUtils;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.stagingscripts.DDLGeneratorForNonRelShuffle;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingParameter;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 
 *Class to create tasks for non relational group source(s) taking part in shuffle masking.
 * 
 *
 */
public class ShuffleNonRelationalHandler extends MappingGeneratorDefaultHandler {

    /**
     * Graph scanned for shuffle ports; it is not modified here, since the staging plan is built
     * from copies of its vertices.
     */
    private EntityGraph entityGraph;
    /**
     * Graph of staging copies, set by createProcessShuffleToStagingTask and read by the DDL
     * generator; it stays null until that method runs.
     */
    private EntityGraph newGraph;
    /**
     * Qualifying shuffle ports collected by getDataPortAndVertexPair; an empty list makes
     * createTasksForNonRelationalShuffle do nothing.
     */
    private List<DataPort> dataPorts = null;
    /**
     * Every masking port seen during the scan, keyed by name and including INPUT ports, so a
     * variable port can be traced back to its input port.
     */
    Map<String, DataPort> portMap = null;
    /**
     * Prefix for the staging table names used by the plan targets, the DDL scripts and the
     * rewritten dictionary names.
     */
    public final static String STAGE_TABLE_PREFIX = "Shuffle_";
    private static MapgenLogger logger = MapgenLogger.get(ShuffleNonRelationalHandler.class);

    /**
     * 
     * @param helper MappingGeneratorHelper containing members required to generate mapping.
     * @param entityGraph EntityGraph for the source(s).
     */
    public ShuffleNonRelationalHandler(MappingGeneratorHelper helper, EntityGraph entityGraph) {
        // Parent-class setup runs with the helper before this class sets its own fields; the
        // inherited planUnit, planCache, unitXml, queue and workflowTranslator are read later.
        instantiate(helper);
        this.entityGraph = entityGraph;
        dataPorts = new ArrayList<DataPort>();
        portMap = new HashMap<String, DataPort>();
    }

    /**
     * @return <code>true</code> if there is a non-relational table taking part in shuffling, <code>false</code> otherwise.
     */
    public boolean hasNonRelationalShuffle() {
        // Running the scan also fills dataPorts and portMap as a side effect, which is what later
        // lets createTasksForNonRelationalShuffle do its work.
        return !getDataPortAndVertexPair().isEmpty();
    }

    /**
     * 
     * @return Data port and vertex pairs that are using shuffle masking and the table in which dictionary lookup is
     *         required is non-relational
     */
    private List<Pair<DataPort, SourceVertex>> getDataPortAndVertexPair() {
        List<Pair<DataPort, SourceVertex>> dataPortAndSVPair = new ArrayList<Pair<DataPort, SourceVertex>>();
        for (SourceVertex vertex : entityGraph.getVertices()) {
            for (DataMaskUnit dataMaskUnit : vertex.referringDataMaskingUnits) {
                for (DataPort maskingPort : dataMaskUnit.getMaskingPorts()) {
                    // Only INPUT_OUTPUT, VARIABLE and OUTPUT ports with SHUFFLE masking qualify;
                    // INPUT ports are skipped here but are still recorded in portMap below.
                    if ((maskingPort.getDataMaskPortType() == DataMaskPortType.INPUT_OUTPUT
                            || maskingPort.getDataMaskPortType() == DataMaskPortType.VARIABLE ||
                            maskingPort.getDataMaskPortType() == DataMaskPortType.OUTPUT)
                            && maskingPort.getMaskingType() == MaskingTechniqueType.SHUFFLE) {
                        // The port qualifies when the database type of its dictionary connection
                        // is not relational according to DataSourceType.isRelational.
                        if (!DataSourceType.isRelational(maskingPort.getSessionPropertiesMap().get(
                                WorkflowAttributes.DICTIONARY_CONNECTION_DATABASE_TYPE))) {
                            dataPorts.add(maskingPort);
                            dataPortAndSVPair.add(new Pair(maskingPort, vertex));
                        }
                    }
                    // Runs for every port, matched or not; a later port with the same name
                    // replaces the earlier entry.
                    portMap.put(maskingPort.getName(), maskingPort);
                }
            }
        }
        return dataPortAndSVPair;
    }

    /**
     * Creates not-relational tasks and add them to appropriate queue.
     * 
     * @throws NumberFormatException
     * @throws CaughtException
     * @throws InvalidMappingParameterNameException
     * @throws SystemException
     * @throws MapgenException
     * @throws IOException
     */
    public void createTasksForNonRelationalShuffle() throws NumberFormatException, CaughtException,
            InvalidMappingParameterNameException, SystemException, MapgenException, IOException {

        if (dataPorts.isEmpty()) {
            return;
        }
        // Must come first: it builds newGraph, which the DDL generators read, and it points the
        // ports at the staging tables.
        createProcessShuffleToStagingTask();
        DDLGeneratorForNonRelShuffle ddlGeneratorForNonRelShuffle = new DDLGeneratorForNonRelShuffle(planCache,
                unitXml.first);
        String ddlPath = ddlGeneratorForNonRelShuffle.generateAndGetCreateDDLPath(newGraph, STAGE_TABLE_PREFIX);
        String dropPath = ddlGeneratorForNonRelShuffle.generateAndGetDropDDLPath(newGraph, STAGE_TABLE_PREFIX);

        // Command task that runs the create script through the ScriptExecutor, using the JDBC
        // driver, URL, user and password from the plan's global properties.
        CommandTaskOperator ddlTaskOperator = CommandTaskOperator.getCommandTaskOperator("CreateStagingForShuffle",
                "ScriptExecutor", planCache, ddlPath, planUnit.globalPropertiesMap
                        .get(WorkflowAttributes.MAPGEN_JDBC_DRIVER), planUnit.globalPropertiesMap
                        .get(WorkflowAttributes.MAPGEN_JDBC_URL), planUnit.globalPropertiesMap
                        .get(WorkflowAttributes.MAPGEN_JDBC_USER_NAME), planUnit.globalPropertiesMap
                        .get(WorkflowAttributes.MAPGEN_JDBC_PASSWORD));
        CommandTaskToWorkflowTaskTranslator createTaskToWorkflowTaskTranslator = new CommandTaskToWorkflowTaskTranslator(
                ddlTaskOperator);
        // Create and drop tasks go to separate task lists, CREATE_STAGING_FOR_SHUFFLE and
        // DROP_STAGING_FOR_SHUFFLE.
        queue.addTaskToQueue(createTaskToWorkflowTaskTranslator, TaskQueue.TASKLIST.CREATE_STAGING_FOR_SHUFFLE);

        ddlTaskOperator = CommandTaskOperator.getCommandTaskOperator("DropStagingForShuffle", "ScriptExecutor",
                planCache, dropPath, planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_DRIVER),
                planUnit.globalPropertiesMap.get(WorkflowAttributes.MAPGEN_JDBC_URL), planUnit.globalPropertiesMap
                        .get(WorkflowAttributes.MAPGEN_JDBC_USER_NAME), planUnit.globalPropertiesMap
                        .get(WorkflowAttributes.MAPGEN_JDBC_PASSWORD));
        createTaskToWorkflowTaskTranslator = new CommandTaskToWorkflowTaskTranslator(ddlTaskOperator);
        queue.addTaskToQueue(createTaskToWorkflowTaskTranslator, TaskQueue.TASKLIST.DROP_STAGING_FOR_SHUFFLE);
    }

    /**
     * Creates mapping to load source(s) tables into staging
     * 
     * @throws NumberFormatException
     * @throws CaughtException
     * @throws InvalidMappingParameterNameException
     * @throws SystemException
     * @throws MapgenException
     */
    private void createProcessShuffleToStagingTask() throws NumberFormatException, CaughtException,
            InvalidMappingParameterNameException, SystemException, MapgenException {
        // Insertion order matters, because updatePlanGraphForLoadingStagingDB pairs these vertices
        // by position with the plan's root targets.
        LinkedHashSet<SourceVertex> vertices = new LinkedHashSet<SourceVertex>();
        for (DataPort dataPort : dataPorts) {
            SourceVertex vertex = null;
            // The source vertex is found differently for each of the three port types the scan
            // accepts.
            if (dataPort.getDataMaskPortType() == DataMaskPortType.INPUT_OUTPUT) {
                vertex = ((InputOutputDataPort) dataPort).getSourceVertex();
            } else if (dataPort.getDataMaskPortType() == DataMaskPortType.OUTPUT) {
                vertex = ((OutputDataPort) dataPort).getOutputVertex();
            } else if (dataPort.getDataMaskPortType() == DataMaskPortType.VARIABLE) {
                DataPort tempPort = dataPort;
                String mappedInput;
                // Follows the first mapped input port by name until it reaches an INPUT port. For
                // example, variable V fed by variable A, which is fed by input B, resolves to B's
                // source vertex.
                while (tempPort.getDataMaskPortType() != DataMaskPortType.INPUT) {
                    mappedInput = tempPort.getMappedInputPorts().get(0);
                    tempPort = portMap.get(mappedInput);
                }
                vertex = ((InputDataPort)tempPort).getSourceVertex();
            }
            // The copy's source name has each run of non-word characters replaced by one
            // underscore, so "ORD-ITEMS.DAT" becomes "ORD_ITEMS_DAT".
            SourceVertex sourceVertex = new SourceVertex(vertex.getDBDName(), vertex.getSourceName().replaceAll(
                    "[^\\w]+", "_"), vertex.xmlSource);
            sourceVertex.properties.putAll(vertex.properties);
            sourceVertex.pks.addAll(vertex.pks);
            sourceVertex.setType(SourceVertexTypeEnum.GROUP);
            sourceVertex.globalProperties = vertex.globalProperties;

            // Masking-unit and cascade references are emptied so the copy carries none of the
            // original vertex's links into the staging plan.
            sourceVertex.referringDataMaskingUnits.clear();
            sourceVertex.referringCascadeVertexMap.clear();

            vertices.add(sourceVertex);
            // Receives the original vertex, whose staging properties and source name the copy
            // shares.
            updateDataPortInfo(dataPort, vertex);
        }
        // The new graph holds only the staging copies; its other collections are empty.
        newGraph = new EntityGraph(entityGraph.getName(), vertices, new LinkedHashSet<>(),
                new LinkedHashSet<>(), null, new ArrayList<>(), null);
        // Plan pipeline: qualification sets, translation to an algebra plan, basic
        // transformations, retargeting to staging, then pushability, costing and pruning to the
        // cheapest plan. Targets are retargeted before pushability is analysed, so that analysis
        // sees the staging connection.
        EntityGraphUtils.updateQualificationAndDisqualificationSet(newGraph);
        PlanGraph pGraph = EntityGraphToAlgebraTranslator.translate(newGraph, newGraph.cECC,
                planUnit.globalPropertiesMap);
        BasicTransformation.transform(pGraph);
        updatePlanGraphForLoadingStagingDB(pGraph, vertices);
        Map<Operator, Pushability> pMap = PushabilityAnalyzer.analyzePushability(pGraph);
        MappingMinimumCostEvaluator.evaluate(pGraph, pMap);
        MappingMinimumCostEvaluator.pruneForMinimum(pGraph);
        logger.debug("Handle Shuffle Plan Graph : " + pGraph.getGraphVizRepresentation(false));
        // The mapping is queued under PROCESS_SHUFFLE_SOURCE_TO_STAGE, using a plan unit derived
        // for staging.
        PlanUnit planUnitForStaging = planUnit.createPlanUnitForStaging();
        queue.addTaskToQueue(workflowTranslator.createTaskForPlanGraph(pGraph, planUnitForStaging),
                TaskQueue.TASKLIST.PROCESS_SHUFFLE_SOURCE_TO_STAGE);
    }

    /**
     * Update the data port details with parameters required to do shuffle masking within the shuffle staging(staging
     * table)
     * 
     * @param dataPort The data port for which details are updated.
     * @param vertex The source vertex to which the data port belongs.
     */
    private void updateDataPortInfo(DataPort dataPort, SourceVertex vertex) {
        // Points the dictionary connection, its database type and its connection type at the
        // vertex's staging settings. After this, a new scan selects the port only if the staging
        // database type is non-relational.
        dataPort.getSessionPropertiesMap().put(WorkflowAttributes.DICTIONARY_CONNECTION,
                vertex.properties.get(WorkflowAttributes.STAGING_CONNECTION));
        dataPort.getSessionPropertiesMap().put(WorkflowAttributes.DICTIONARY_CONNECTION_DATABASE_TYPE,
                vertex.properties.get(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE));
        dataPort.getSessionPropertiesMap()
                .put(WorkflowAttributes.DICTIONARY_CONNECTION_TYPE,
                        vertex.properties.get(WorkflowAttributes.STAGING_CONNECTION_TYPE));
        // Dictionary table name matches the staging target name, for example
        // "Shuffle_ORD_ITEMS_DAT".
        dataPort.getParamMap().put(MaskingParameter.DICTIONARY_NAME,
                STAGE_TABLE_PREFIX + vertex.getSourceName().replaceAll("[^\\w]+", "_"));
        // Both flags are stored as the strings "TRUE" and "FALSE", marking the lookup as a
        // relational table rather than a flat file.
        dataPort.getParamMap().put(MaskingParameter.IS_RELATIONAL_TABLE, "TRUE");
        dataPort.getParamMap().put(MaskingParameter.IS_FLAT_FILE, "FALSE");
    }

    /**
     * Updates data port information required for shuffling.
     */
    public void updateDataPortsInfoForMultiGroupSources() {
        // Also refills dataPorts and portMap, just as hasNonRelationalShuffle does.
        List<Pair<DataPort, SourceVertex>> dataportVertexPair = getDataPortAndVertexPair();
        for (Pair<DataPort, SourceVertex> dpSvPair : dataportVertexPair) {
            updateDataPortInfo(dpSvPair.first, dpSvPair.second);
            // Replaces the dictionary name just set by updateDataPortInfo, using an "S_" prefix
            // instead, for example "S_ORD_ITEMS_DAT".
            dpSvPair.first.getParamMap().put(MaskingParameter.DICTIONARY_NAME,
                    "S_" + dpSvPair.second.getSourceName().replaceAll("[^\\w]+", "_"));
        }
    }

    /**
     * Updates plan graph for writing to staging DB, setting the staging DB connection details on its targets.
     * 
     * @param pGraph
     * @param vertices
     */
    private void updatePlanGraphForLoadingStagingDB(PlanGraph pGraph, LinkedHashSet<SourceVertex> vertices) {
        // The database type is read from the first vertex only and applied to every target. The
        // set is never empty here, because this method is reached only when dataPorts has entries.
        DataSourceType stagingDbType = DataSourceType.fromSourceTargetTypeString(vertices.iterator().next().properties
                .get(WorkflowAttributes.STAGING_CONNECTION_DATABASE_TYPE));
        int i = 0;
        for (SourceVertex vertex : vertices) {
            // Assumes the i-th root target is the table for the i-th vertex and that it is a
            // TableSource.
            TableSource targetTable = (TableSource) pGraph.getRootTargets().get(i++);
            targetTable.setConnectionName(vertex.properties.get(WorkflowAttributes.STAGING_CONNECTION));
            targetTable.setConnectionType(stagingDbType);
            Properties props = new Properties();
            // Every staging target is loaded normally, is truncated before each load and treats
            // updates as updates.
            props.setProperty("Target load type", "Normal");
            props.setProperty("Truncate target table option", "Yes");
            props.setProperty("Update as Update", "Yes");

            targetTable.setConnectionProperties(props);

            // These vertices are the sanitized copies, so this name equals the DICTIONARY_NAME
            // given to the ports.
            targetTable.setName(STAGE_TABLE_PREFIX + vertex.getSourceName());

            // Fields are copied rather than edited in place, and each copy is given the staging
            // database's native type.
            List<SourceField> newFields = new ArrayList<SourceField>();
            for (SourceField field : targetTable.getFields()) {
                SourceField newField = new SourceField(field);
                newField.setDataType(getStagingDBdataType(stagingDbType, newField.getDataType()));
                newFields.add(newField);
            }
            targetTable.setFields(newFields);
        }
    }

    /**
     * 
     * @param stagingDbType Type of staging DB specified.
     * @param dataType Native data type.
     * @return Staging DB specific data type.
     */
    private String getStagingDBdataType(DataSourceType stagingDbType, String dataType) {
        // Converts in two steps: the lower-cased native type becomes a PowerCenter type, which is
        // then mapped to the staging database's native type.
        Type pcType = PowerCenterUtils.getPCType(dataType.toLowerCase());
        return PowerCenterUtils.getNativeType(stagingDbType, pcType);
    }
}
