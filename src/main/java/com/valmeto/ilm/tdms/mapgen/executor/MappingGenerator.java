/*
 * Turns a scope XML and a control XML into mappings. CreateXMLUnits splits the plan into unit XMLs
 * under a plan cache folder. For each unit, in order, the code builds an entity graph, applies the
 * control file to it, picks a task handler from the global properties and the graph's shape,
 * queues the resulting workflow tasks and translates them. The global property map is copied once
 * and put back after each unit, so every unit starts from the same properties. Static counters and
 * the file-to-dot map are reset at the start of each run. When all units are done, the mapping
 * paths are gathered and the result can be uploaded.
 */
package com.valmeto.ilm.tdms.mapgen.executor;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.WorkflowTask;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.PlanToTaskTranslator;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.TargetDefinitionFactory;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.WorkflowTasksTranslator;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.exceptions.CaughtException;
import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenUploadException;
import com.valmeto.ilm.tdms.mapgen.exceptions.engine.MapgenException;
import com.valmeto.ilm.tdms.mapgen.generator.ConstraintsHandler;
import com.valmeto.ilm.tdms.mapgen.generator.InplaceBatchUpdateHandler;
import com.valmeto.ilm.tdms.mapgen.generator.MappingGeneratorHelper;
import com.valmeto.ilm.tdms.mapgen.generator.MultiGroupHandler;
import com.valmeto.ilm.tdms.mapgen.generator.SFDCSubsetHandler;
import com.valmeto.ilm.tdms.mapgen.generator.ShuffleNonRelationalHandler;
import com.valmeto.ilm.tdms.mapgen.generator.SubsetHandler;
import com.valmeto.ilm.tdms.mapgen.graph.EntityGraph;
import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.graph.impl.EntityGraphUtils;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.messages.GeneralMessageEnum;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.CreateXMLUnits;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.ScopeXMLToEntityGraph;
import com.valmeto.ilm.tdms.mapgen.xml.tasks.UpdateEntityGraphFromControl;
import com.valmeto.powercenter.sdk.mapfwk.exception.MapFwkOutputException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Facade for carrying out all mapping generation tasks.
 */
public class MappingGenerator {
	/**
	 * Loggers obtained through MapgenLogger; it is used both to log failures and to report each
	 * mapping that was created.
	 */
	private MapgenLogger logger = MapgenLogger.get(MappingGenerator.class);
	/**
	 * Insertion order is kept; filled by SubsetHandler across the units of the latest create call
	 * and exposed through getFileNameToDotMap.
	 */
	private Map<String, String> fileNameToDotMap = new LinkedHashMap<String, String>();
	/**
	 * Replaced on each create call, so it holds only the paths of the latest run.
	 */
	private List<String> generatedMappingPaths = new ArrayList<String>();
	
	/**
	 * Sets a static flag, so the most recently built instance decides the context for every
	 * generator in the JVM.
	 */
	public MappingGenerator() {
		MapgenGlobalConstants.cMaskContext = false;
	}
	
	/**
	 * Writes the same static flag as the no-argument constructor, so the most recent construction
	 * wins.
	 */
	public MappingGenerator(boolean cMaskContext) {
		MapgenGlobalConstants.cMaskContext = cMaskContext;
	}

	/**
	 * Delegates with uploadToPC set to true, so this overload always uploads the result.
	 */
	public MapgenResultSet create(String xmlDir, String cacheDir, String scopeName, String controlName) throws MapgenException{
		return create(xmlDir, cacheDir, scopeName, controlName, true);
	}
	
	public MapgenResultSet create(String xmlDir, String cacheDir, String scopeName, String controlName, boolean uploadToPC) throws MapgenException {
		MapgenResultSet result = new MapgenResultSet();
		CreateXMLUnits unitXmlCreator = new CreateXMLUnits();

		PlanUnit planUnit;
		try {
			// The scope and control names are resolved inside xmlDir. Any failure is wrapped in a
			// CaughtException, logged and rethrown, so no later step runs.
			planUnit = unitXmlCreator.create(xmlDir + File.separatorChar
					+ scopeName, xmlDir + File.separatorChar + controlName,
					cacheDir);
		} catch (Exception e1) {
			CaughtException ce = new CaughtException(e1);
			ce.logError(logger);
			throw ce;
		}
		// Unit XMLs are read from this folder as planCache/<unit>.xml, and the generated mapping
		// paths point into it.
		String planCache = cacheDir + File.separatorChar
				+ planUnit.getPlanName();

		// Snapshot of the properties, used to reset planUnit.globalPropertiesMap after each unit.
		Map<WorkflowAttributes, String> planUnitGlobalPropertiesMap = new HashMap<WorkflowAttributes, String>();

		for (WorkflowAttributes attr : planUnit.globalPropertiesMap.keySet()) 
			planUnitGlobalPropertiesMap.put(attr, planUnit.globalPropertiesMap.get(attr));
		
		// Resets the translator's atomic counter and the target definition factory before any unit
		// is processed, so counters from an earlier run do not carry over.
		refreshAllStatics();
		fileNameToDotMap = new LinkedHashMap<String, String>();

		int size = planUnit.getUnitXMLs().size();
		int currentXmlIndex = 1;
		for (Pair<String, String> unitXml : planUnit.getUnitXMLs()) {
			// Progress is 1-based, for example "Processing XML Unit : 1/3" for the first of three
			// units.
			System.out.println("Processing XML Unit : " + currentXmlIndex++ + "/" + size);
			try {
				TaskQueue queue = new TaskQueue();
				ScopeXMLToEntityGraph scopeXMLToEntityGraph = new ScopeXMLToEntityGraph(planUnit);
				// The unit graph comes from the plan cache copy of the unit XML, not from xmlDir.
				scopeXMLToEntityGraph.createEntityGraphFromXML(planUnit.globalPropertiesMap.get(WorkflowAttributes.PMREP_CACHE_DIR),
						planCache, planCache + File.separatorChar	+ unitXml.first + ".xml");
				EntityGraph graph = scopeXMLToEntityGraph.getEntityGraph();

				UpdateEntityGraphFromControl updateEGFromControl = new UpdateEntityGraphFromControl(
						planUnit.globalPropertiesMap);
				// The control file is applied after the graph is built and works through
				// scopeXMLToEntityGraph, so it sees the graph that was just created.
				updateEGFromControl.updateFromControl(xmlDir
						+ File.separatorChar + controlName,
						scopeXMLToEntityGraph);

				// With one vertex, the name joins plan, DBD and source, and each run of non-word
				// characters becomes "_". For example, plan P1, DBD "DB.1" and source "EMP TAB"
				// give "P1_DB_1_EMP_TAB". Otherwise the unit name is used.
				if (graph.getVertices().size() == 1) {
					planUnit.setName((planUnit.getPlanName() + "_" + graph
							.getVertices().iterator().next().getDBDName() + "_" + 
							graph.getVertices().iterator().next().getSourceName())
							.replaceAll("[^\\w]+", "_"));
				} else {
					planUnit.setName(unitXml.first);
				}
				
				WorkflowTasksTranslator workflowTranslator = new WorkflowTasksTranslator(
						planUnit.getName(), planUnit, planCache, result, false);
				MappingGeneratorHelper helper = new MappingGeneratorHelper(
						planUnit, unitXml, xmlDir, planCache, controlName,
						cacheDir, queue, workflowTranslator);

				// Taking constrains over Insert tasks
				String propValue = null;
				// Both checks are independent and match "True" case-insensitively, so constraint
				// and index tasks can both be queued for one unit. A missing property counts as
				// false.
				if ((propValue = planUnit.globalPropertiesMap.get(
						WorkflowAttributes.DISABLE_CONSTRAINTS)) != null
						&& propValue.equalsIgnoreCase("True"))
					ConstraintsHandler.manageConstraints(planUnit,
							planCache, unitXml, graph, queue);
				if ((propValue = planUnit.globalPropertiesMap.get(
						WorkflowAttributes.DROP_AND_CREATE_INDEXES)) != null
						&& propValue.equalsIgnoreCase("True"))
					ConstraintsHandler.manageIndexes(planUnit,
							planCache, unitXml, graph, queue);

				// Handlers are chosen in order: in-place batch update, multi-group, SFDC subset,
				// non-relational shuffle followed by subset, then plain subset. Batch update needs
				// MASKING_TYPE "Inplace", INPLACE_BATCH_UPDATE "True" and no shuffle in-place
				// masking on a primary key.
				if ((propValue = planUnit.globalPropertiesMap
						.get(WorkflowAttributes.MASKING_TYPE)) != null
						&& propValue.equalsIgnoreCase("Inplace")
						&& (propValue = planUnit.globalPropertiesMap
								.get(WorkflowAttributes.INPLACE_BATCH_UPDATE)) != null
						&& propValue.equalsIgnoreCase("True")
						&& !new BatchInplaceMaskingPrepare()
								.hasShuffleInplaceMaskingOnPK(graph)) {
					InplaceBatchUpdateHandler.processBatchUpdate(helper);
				} else if (!graph.getGroupNameToXMLMultiGroupMap().isEmpty()) {
					MultiGroupHandler handler = new MultiGroupHandler(helper,
							graph);
					// Multi-group sources with subset or masking components get their data port
					// info updated before their tasks are created. Without such components, the
					// plan graph's source and target operators are converted and one task is
					// queued.
					if (EntityGraphUtils.hasSubsetOrMaskingComponents(graph)) {
						ShuffleNonRelationalHandler shuffleNonRelationalHandler = new ShuffleNonRelationalHandler(
								helper, graph);
						shuffleNonRelationalHandler
								.updateDataPortsInfoForMultiGroupSources();
						handler.createTasksForMultiGroupSources();
					} else {
						PlanGraph pGraph = handler.getPlanGraphForEntityGraph(
								graph, planUnit);
						handler.convertSourceOperator(pGraph, graph);
						handler.convertTargetOperator(pGraph, graph);
						queue.addTaskToQueue(
								workflowTranslator
										.createTaskForPlanGraph(pGraph),
								TaskQueue.TASKLIST.PROCESS_MULTIGROUP_STAGE_TO_TARGET);
					}
				} else {
					SFDCSubsetHandler sfdcSubsetHandler = new SFDCSubsetHandler(
							helper, graph);
					if (sfdcSubsetHandler.hasSFDCSubset()) {
						sfdcSubsetHandler.createTasksForSFDCSubset();
					} else {
						ShuffleNonRelationalHandler shuffleNonRelationalHandler = new ShuffleNonRelationalHandler(
								helper, graph);
						if (shuffleNonRelationalHandler
								.hasNonRelationalShuffle()) {
							shuffleNonRelationalHandler
									.createTasksForNonRelationalShuffle();
							// The graph is passed only after a non-relational shuffle. Otherwise
							// null is passed. In both cases file-to-dot entries are added to the
							// map for this run.
							SubsetHandler.processSubset(helper, graph, fileNameToDotMap);
						} else
							SubsetHandler.processSubset(helper, null, fileNameToDotMap);

					}
				}

				// Queued tasks are appended in the order the queue returns them, and translate
				// then runs over the full list.
				for (Pair<WorkflowTask, TaskQueue.TASKLIST> taskPair : queue
						.getTaskFromQueue())
					workflowTranslator.getTasks().add(taskPair.first);

				workflowTranslator.translate();
				logger.info(GeneralMessageEnum.MAPPING_CREATED_SUCCESSFULLY, unitXml);
				
				// restore the original properties.
				planUnit.globalPropertiesMap.clear();
				// The map is cleared before the copy goes back, so keys added while handling a
				// unit do not leak into the next one.
				for (WorkflowAttributes attr : planUnitGlobalPropertiesMap.keySet()) 
					planUnit.globalPropertiesMap.put(attr, planUnitGlobalPropertiesMap.get(attr));
				
			} catch (Throwable e) {
				// An exception counts as a write-lock failure only when its class name equals
				// MapFwkOutputException and its message contains "write-intent lock". Every other
				// Throwable gets a generic CaughtException. Either way the run stops, later units
				// are skipped and nothing is uploaded.
				CaughtException ce = null;
				if (e.getClass().getCanonicalName()
						.equals(MapFwkOutputException.class.getCanonicalName()))
					if (e.getMessage() != null && e.getMessage().contains("write-intent lock"))
						ce = new CaughtException(e, ExceptionEnum.PCFolderWriteLockException);

				if (ce == null)
					ce = new CaughtException(e);
				ce.logError(logger);
				throw ce;
			}
		}

		// One path per generated mapping name, for example planCache/M_EMP.xml for the name M_EMP.
		generatedMappingPaths = new ArrayList<String>();
		for (String mappingName : result.getGeneratedMappingNames())
			generatedMappingPaths.add(planCache + File.separator	+ mappingName + ".xml");
		
		result.setGeneratedMappingPaths(generatedMappingPaths);
		// After at least one unit, this is the restored snapshot of the properties.
		result.setGlobalPropertiesMap(planUnit.globalPropertiesMap);
		if(uploadToPC)
			uploadMapgenResult(result);
		return result;
	}
	
	public void uploadMapgenResult(MapgenResultSet resultSet) throws MapgenUploadException{
		// The thread count comes from the external property MapgenUploadThreadPoolCount, with a
		// constant as the default. A non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		String property = MapgenGlobalConstants.extProps.getProperty("MapgenUploadThreadPoolCount", String.valueOf(MapgenGlobalConstants.DEFAULT_MAPGEN_UPLOAD_THREADPOOL_COUNT));
		JMFUploader uploader = new JMFUploader(Integer.valueOf(property));
		uploader.addToUploadQueue(resultSet);
		uploader.finishAndStopUploadService();
	}

	private void refreshAllStatics() {
		PlanToTaskTranslator.refreshAtomicCounter();
		TargetDefinitionFactory.refresh();
	}

	/**
	 * @return the fileNameToDotMap
	 */
	public Map<String, String> getFileNameToDotMap() {
		// Returns the live map. Because each create call replaces the field, a reference taken
		// earlier keeps the previous run's entries.
		return fileNameToDotMap;
	}

	/**
	 * @return the generatedMappingPaths
	 */
	public List<String> getGeneratedMappingPaths() {
		return generatedMappingPaths;
	}

	/**
	 * Sample entry point. It uses the same folder for XML and cache, does a run that also uploads,
	 * and prints any failure.
	 */
	public static void main(String[] args) {
		MapgenLogger logger = MapgenLogger.get(MappingGenerator.class);
		String cache = "C:\\Users\\sampleuser\\Desktop";
		String scope = "VSAM_MRW_Entity_Scope.xml";
		String control = "IMS_Group_CONTROL.xml";
		// The job name is the scope file name with runs of non-word characters turned into "_", so
		// "VSAM_MRW_Entity_Scope.xml" becomes "VSAM_MRW_Entity_Scope_xml".
		logger.changeJob(scope.replaceAll("[^\\w]+", "_"));
		try {
			MappingGenerator mapGenerator = new MappingGenerator(false);
			mapGenerator.create(cache, cache, scope, control);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
