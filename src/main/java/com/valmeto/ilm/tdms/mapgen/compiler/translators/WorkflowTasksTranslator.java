/*
 * Assembles one workflow from an ordered list of workflow tasks, then saves it with its
 * repository, either writing it to a file or uploading it. The constructor derives repository
 * metadata from the plan unit's global properties and creates a folder named by the context. The
 * create methods turn plan graphs into tasks that share that folder, each with a fresh mapping and
 * session name pair that is recorded in the result set. They return tasks without adding them, so
 * translate sees only tasks placed in the list from getTasks. The result set is shared by all
 * these methods and is what translate returns.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.translators;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.WorkflowTask;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.pushdown.SQLRelationComputer;
import com.valmeto.ilm.tdms.mapgen.compiler.translators.sql.SQLInfo;
import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.executor.MapgenResultSet;
import com.valmeto.ilm.tdms.mapgen.graph.impl.PlanGraphToWorkflowTaskTranslator;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterContext;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterVersion;
import com.valmeto.ilm.tdms.mapgen.powercenter.RepositoryMetadata;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.PlanUnit;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.powercenter.sdk.mapfwk.core.Folder;
import com.valmeto.powercenter.sdk.mapfwk.core.MapFwkOutputContext;
import com.valmeto.powercenter.sdk.mapfwk.core.Session;
import com.valmeto.powercenter.sdk.mapfwk.core.Task;
import com.valmeto.powercenter.sdk.mapfwk.core.WFProperties;
import com.valmeto.powercenter.sdk.mapfwk.core.Workflow;
import com.valmeto.powercenter.sdk.mapfwk.exception.MapFwkOutputException;
import com.valmeto.powercenter.sdk.mapfwk.exception.MapFwkReaderException;
import com.valmeto.powercenter.sdk.mapfwk.repository.Repository;
import com.valmeto.powercenter.sdk.mapfwk.xml.WFJaxbConvertHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkflowTasksTranslator {
	
	/**
	 * Supplies the folder, workflow and object base names, and a new mapping and session name pair
	 * on each request.
	 */
	private final PowerCenterContext pcContext;
	
	/**
	 * Shared with every task created here; translate adds the finished workflow to it.
	 */
	private Folder folder;
	
	private final String folderName;
	private final String workflowName;
	/// Directory where the generated mapping XML file is written.
	private final String planCacheDir;
	
	private final RepositoryMetadata repositoryMetaData;
	
	private final List<WorkflowTask> tasks;
	
	private final MapgenResultSet resultSet;
	
	private PlanUnit planUnit;
	
	private boolean uploadToPC;
	
	/**
	 * Setting the MAPGEN_BUILD_ENV system property to "true" (ignoring case) forces uploadToPC to
	 * false, whatever the argument says.
	 */
	public WorkflowTasksTranslator(String baseObjName, PlanUnit planUnit, String planCacheDir, MapgenResultSet resultSet, boolean uploadToPC){
		this.repositoryMetaData = createTargetRepository(planUnit);
		this.pcContext = new PowerCenterContext("target", "targetFolder",
				baseObjName);
		this.resultSet = resultSet;
				
		folderName = pcContext.getFolderName();
		workflowName = pcContext.getWorkflowName();
		
		folder = new Folder(folderName, folderName, folderName);
		
		this.planCacheDir = planCacheDir;
		
		tasks = new ArrayList<WorkflowTask>();
		
		this.planUnit = planUnit;
		this.uploadToPC = uploadToPC;
		if(System.getProperty("MAPGEN_BUILD_ENV") != null && System.getProperty("MAPGEN_BUILD_ENV").equalsIgnoreCase("true")){
			this.uploadToPC = false;
		}
		
	}
	
	public MapgenResultSet translate() throws Exception{
		Workflow wf = new Workflow(workflowName, workflowName, "");
		wf.setSessionConfigConflictResolution("REPLACE");
		WFProperties properties = wf.getProperties();
		properties.setProperty("Workflow Log File Name", workflowName + ".log");
		
		String propertyValue = "";
		// Boolean.valueOf makes any value other than "true" (ignoring case) produce NO.
		if ((propertyValue = planUnit.globalPropertiesMap.get(WorkflowAttributes.ENABLE_HA_RECOVERY)) != null) {
			properties.setProperty("Enable HA recovery", Boolean.valueOf(propertyValue) ? "YES" : "NO");
		}
		if ((propertyValue = planUnit.globalPropertiesMap.get(WorkflowAttributes.SUSPEND_ON_ERROR)) != null && Boolean.valueOf(propertyValue)) {
			wf.setSuspendOnError(true);
		}
		// An integration service is assigned only when both the service and the domain name are
		// present.
		if ((propertyValue = planUnit.globalPropertiesMap.get(WorkflowAttributes.PC_INTEGRATION_SERVICE)) != null) {
			String integrationService = propertyValue;
			if ((propertyValue = planUnit.globalPropertiesMap.get(WorkflowAttributes.DOMAIN_NAME)) != null) {
				String domainName = propertyValue;
				wf.assignIntegrationService(integrationService, domainName);
			}			
		}
		
		
		// Consecutive parallel tasks form a group. Each group member is linked from the last
		// sequential task, and the next sequential task is linked from every group member. For S1,
		// P1, P2, S2 this gives S1->P1, S1->P2, P1->S2 and P2->S2, but no S1->S2.
		Task prevTask = null;
		List<Task> parallelTasks = new ArrayList<Task>();
		for (WorkflowTask task : tasks){
			Task pcTask = task.translate();
			if (pcTask instanceof Session){
				wf.addSession((Session) pcTask);
			}else {
				wf.addTask(pcTask);
			}
			if (task.isParallel()){				
				parallelTasks.add(pcTask);
				if (prevTask != null){
					prevTask.connectToTask(pcTask, getLinkCondition(prevTask));
				}
			}else{
				for (Task t : parallelTasks){
					t.connectToTask(pcTask, getLinkCondition(t));
				}
				// A direct link from the previous sequential task is made only when no parallel
				// group came between the two tasks.
				if (prevTask != null && parallelTasks.isEmpty()){
					prevTask.connectToTask(pcTask, getLinkCondition(prevTask));
				}
				prevTask = pcTask;
				parallelTasks.clear();
			}
		}
		WFJaxbConvertHelper.resetDefaultSessionConfigCount();
		// The workflow is cached in the result set only when CACHE_WORKFLOW equals "true",
		// ignoring case.
		if(planUnit.globalPropertiesMap.get(WorkflowAttributes.CACHE_WORKFLOW) != null && planUnit.globalPropertiesMap.get(WorkflowAttributes.CACHE_WORKFLOW).equalsIgnoreCase("True")){
			resultSet.addWorkflow(workflowName,wf);
		}
		folder.addWorkFlow(wf);
		
		Repository repo = repositoryMetaData.toRepository();
		repo.addFolder(folder);
		
		// The output goes to planCacheDir/M_<base name>.xml, and that same M_ name is recorded as
		// the generated mapping.
		MapFwkOutputContext outCtx = new MapFwkOutputContext(0,
				3, planCacheDir + File.separatorChar + "M_" + pcContext.getObjBaseName() + ".xml");
		
		resultSet.addGeneratedMappingName("M_"+pcContext.getObjBaseName());
		
		try {
			// On upload, the process count is read from the JMFThreadPoolCount extended property,
			// falling back to the default constant, and is set after save returns.
			if (uploadToPC) {
				repo.save(outCtx, true, true);
				String property = MapgenGlobalConstants.extProps.getProperty("JMFThreadPoolCount", String.valueOf(MapgenGlobalConstants.DEFAULT_JMF_THREADPOOL_COUNT));
				repo.setNoOfProcess(Integer.valueOf(property));
			} else {
				repo.save(outCtx, false);
			}
		} catch (MapFwkOutputException e) {
			e.printStackTrace();
			throw e;
		} catch (MapFwkReaderException e) {
			e.printStackTrace();
			throw e;
		}
		
		return resultSet;
	}
	
	/**
	 * For a task named s_X, this gives "$s_X.PrevTaskStatus=SUCCEEDED", so a linked task runs only
	 * after its predecessor succeeds.
	 */
	private String getLinkCondition(Task prevTask){
		return "$" + prevTask.getName() + ".PrevTaskStatus=SUCCEEDED";
	}
	
	/**
	 * Copies the global properties into the metadata. Code page, XML encoding scheme and
	 * integration service are set only when present, so otherwise the metadata keeps whatever
	 * value it already holds.
	 */
	private static RepositoryMetadata createTargetRepository(PlanUnit planUnit){
		RepositoryMetadata rmd = new RepositoryMetadata();
		
		rmd.setName(planUnit.globalPropertiesMap.get(WorkflowAttributes.PC_REPOSITORY_NAME));
		rmd.setPassword(planUnit.globalPropertiesMap.get(WorkflowAttributes.PC_REPOSITORY_PASSWORD));
		rmd.setUserName(planUnit.globalPropertiesMap.get(WorkflowAttributes.PC_REPOSITORY_USER_NAME));
		rmd.setClientLocation(planUnit.globalPropertiesMap.get(WorkflowAttributes.INFA_CLIENT_PATH));		
		rmd.setPmrepCacheFolder(planUnit.globalPropertiesMap.get(WorkflowAttributes.PMREP_CACHE_DIR));
		rmd.setDomainName(planUnit.globalPropertiesMap.get(WorkflowAttributes.DOMAIN_NAME));
		rmd.setSecurityDomain(planUnit.globalPropertiesMap.get(WorkflowAttributes.SECURITY_DOMAIN));
		rmd.setTargetFolder(planUnit.globalPropertiesMap.get(WorkflowAttributes.PC_FOLDER));
		
		rmd.setPowerCenterVersion(PowerCenterVersion.getPowerCenterVersion(planUnit.globalPropertiesMap.get(WorkflowAttributes.PC_VERSION)));
		rmd.setDatabaseType(planUnit.globalPropertiesMap.get(WorkflowAttributes.PC_REPOSITORY_DATABASE_TYPE));
		
		rmd.setServerLocation(planUnit.globalPropertiesMap.get(WorkflowAttributes.INFA_SERVER_PATH));
		
		rmd.setPortNumber(planUnit.globalPropertiesMap.get(WorkflowAttributes.DOMAIN_PORT));
		rmd.setHostname(planUnit.globalPropertiesMap.get(WorkflowAttributes.DOMAIN_HOST));
		
		if(planUnit.globalPropertiesMap.get(WorkflowAttributes.PC_REPOSITORY_CODEPAGE) != null){
			rmd.setCodePage(planUnit.globalPropertiesMap.get(WorkflowAttributes.PC_REPOSITORY_CODEPAGE));
		}
		
		if(planUnit.globalPropertiesMap.get(WorkflowAttributes.PC_XML_ENCODING_SCHEME) != null){
			rmd.setXmlEncodingScheme(planUnit.globalPropertiesMap.get(WorkflowAttributes.PC_XML_ENCODING_SCHEME));
		}
		
		if(planUnit.globalPropertiesMap.get(WorkflowAttributes.PC_INTEGRATION_SERVICE) != null){
			rmd.setIntegrationService(planUnit.globalPropertiesMap.get(WorkflowAttributes.PC_INTEGRATION_SERVICE));
		}
		
		
		
		return rmd;
	}
	
	public RepositoryMetadata getRepositoryMetaData(){
		return repositoryMetaData;
	}
	
	public PlanGraphToWorkflowTaskTranslator createTaskForPlanGraph(PlanGraph pGraph) throws SystemException{
		return createTaskForPlanGraph(pGraph, planUnit);
	}
	
	/**
	 * Computes the SQL relations for the whole graph and builds a single task under a fresh name
	 * pair. It records the mapping under the workflow name in the result set, but the returned
	 * task still has to be added to the task list.
	 */
	public PlanGraphToWorkflowTaskTranslator createTaskForPlanGraph(PlanGraph pGraph, PlanUnit planUnit) throws SystemException{
		
		Pair<String,String> newMappingSessionPair = pcContext.createNewMappingSessionNamePair();
		
		Map<Operator, SQLInfo> srMap = SQLRelationComputer.computeSQLRelations(pGraph);
		PlanGraphToWorkflowTaskTranslator task = new PlanGraphToWorkflowTaskTranslator(folder, newMappingSessionPair.first, newMappingSessionPair.second,
				repositoryMetaData, pGraph, srMap, planUnit, resultSet);
		resultSet.addMapping(workflowName, newMappingSessionPair.second, newMappingSessionPair.first);
		
		return task;
	}
	
	/**
	 * Each group from splitParallelGroups becomes its own parallel-flagged task with its own name
	 * pair and SQL relations. This local list is separate from the field list, so an empty split
	 * returns an empty list.
	 */
	public List<WorkflowTask> createParallelTasksForPlanGraph(PlanGraph pGraph, PlanUnit planUnit) throws SystemException{
		List<WorkflowTask> tasks = new ArrayList<WorkflowTask>();
		List<PlanGraph> planGraphs = pGraph.splitParallelGroups();
		for (PlanGraph planGraph : planGraphs) {
			Pair<String,String> newMappingSessionPair = pcContext.createNewMappingSessionNamePair();
			Map<Operator, SQLInfo> srMap = SQLRelationComputer.computeSQLRelations(planGraph);
			PlanGraphToWorkflowTaskTranslator task = new PlanGraphToWorkflowTaskTranslator(folder, newMappingSessionPair.first, newMappingSessionPair.second,
					repositoryMetaData, planGraph, srMap, planUnit, resultSet);
			task.setParallel(true);
			
			resultSet.addMapping(workflowName, newMappingSessionPair.second, newMappingSessionPair.first);
			tasks.add(task);
		}
		return tasks;

	}
	
	
	
	/**
	 * Returns the live list that translate iterates, so tasks added here are translated in list
	 * order.
	 */
	public List<WorkflowTask> getTasks(){
		return tasks;
	}
	

}
