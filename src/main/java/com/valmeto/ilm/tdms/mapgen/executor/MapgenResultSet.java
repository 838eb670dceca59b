/*
 * Collects what one mapping generation run produced: a tree from workflow to session to mapping
 * name, per-session table instance names, workflow objects, generated mapping names and paths, and
 * the global properties. The linked collections keep insertion order. JMFUploader.addToUploadQueue
 * reads the paths and copies the global properties for each upload job.
 */
package com.valmeto.ilm.tdms.mapgen.executor;

import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.powercenter.sdk.mapfwk.core.Workflow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains workflow, sessions and mapping names generated for a Mapgen Executor instance.
 */
public class MapgenResultSet {

	private List<String> generatedMappingNames = new ArrayList<>();
	private List<String> generatedMappingPaths = new ArrayList<>();
	/**
	 * Maps each workflow name to its session names, and each session to its mapping names;
	 * addMapping fills it lazily.
	 */
	private final Map<String, Map<String, Set<String>>> wf;
	private final Map<String, Map<String,String>> tableMap; 
	private final Map<String, Workflow> workflowMap;
	
	private Map<WorkflowAttributes, String> globalPropertiesMap;
	
	public MapgenResultSet() {
		wf = new LinkedHashMap<String, Map<String,Set<String>>>();
		workflowMap = new LinkedHashMap<String, Workflow>();
		tableMap = new LinkedHashMap<String, Map<String,String>>();
	}
	
	public void addWorkflow(final String wfName, final Workflow wf) {
		workflowMap.put(wfName, wf);
	}
	
	public Map<String, Workflow> getWorkflowMap() {
		return workflowMap;
	}
	
	/**
	 * Creates missing workflow and session entries on demand; adding the same mapping name twice
	 * to a session keeps one entry.
	 */
	public void addMapping(final String wfName, final String sessionName, final String mappingName) {
		if(wf.get(wfName) == null) {
			final Map<String, Set<String>> sMap = new LinkedHashMap<String, Set<String>>();
			wf.put(wfName, sMap);
		}
		if(wf.get(wfName).get(sessionName) == null) {
			final Set<String> mSet = new LinkedHashSet<String>();
			wf.get(wfName).put(sessionName, mSet);
		}
		wf.get(wfName).get(sessionName).add(mappingName);
	}
	
	public void addTableForSession(final String sessionName, final String tableName, final String tableInstancename) {
		if(tableMap.get(sessionName) == null) {
			final Map<String,String> tableNameMap = new LinkedHashMap<String,String>();
			tableMap.put(sessionName, tableNameMap);
		}
		// A later call with the same session and table name replaces the earlier instance name.
		tableMap.get(sessionName).put(tableName, tableInstancename);
	}
	
	/**
	 * Returns the live key set view, so later additions show up in it.
	 */
	public Set<String> getGeneratedWorkflows() {
		return wf.keySet();
	}
	
	/**
	 * Returns null rather than an empty set for an unknown workflow.
	 */
	public Set<String> getSessionForWF(final String wfName) {
		if(wf.get(wfName) == null)
			return null;
		return wf.get(wfName).keySet();
	}
	
	public Set<String> getMappingForWF(final String wfName, final String sessionName) {
		if(wf.get(wfName) == null || wf.get(wfName).get(sessionName) == null)
			return null;
		return wf.get(wfName).get(sessionName);
	}
	
	public Map<String,String> getTableMapForSession(final String sessionName) {
		return tableMap.get(sessionName);
	}

	@Override
	public String toString() {
		return "MapgenResult [wf=" + wf + "]";
	}

	public List<String> getGeneratedMappingNames() {
		return generatedMappingNames;
	}

	public void addGeneratedMappingName(String generatedMappingPath) {
		generatedMappingNames.add(generatedMappingPath);
	}

	public Map<WorkflowAttributes, String> getGlobalPropertiesMap() {
		return globalPropertiesMap;
	}

	/**
	 * The map stays null until set; addToUploadQueue builds a new HashMap from it for each path,
	 * which throws NullPointerException if paths exist while it is still null.
	 */
	public void setGlobalPropertiesMap(Map<WorkflowAttributes, String> globalPropertiesMap) {
		this.globalPropertiesMap = globalPropertiesMap;
	}

	public List<String> getGeneratedMappingPaths() {
		return generatedMappingPaths;
	}

	/**
	 * Replaces the list reference, so a list obtained earlier from the getter no longer reflects
	 * this result set.
	 */
	public void setGeneratedMappingPaths(List<String> generatedMappingPaths) {
		this.generatedMappingPaths = generatedMappingPaths;
	}

	
	
}
