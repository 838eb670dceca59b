package com.valmeto.ilm.tdms.mapgen.powercenter;

import com.valmeto.ilm.tdms.mapgen.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to store the mapping, workflow and session properties
 *
 */

public class PowerCenterContext {

	private String	repoName;
	private String	folderName;
	private String	workflowName;
	private List<String>	mappingName;
	private List<String>	sessionName;
	private String objBaseName;

	/**
	 * We need to generate unique names for mappings and 
	 * sessions that go into the generated workflow.
	 * <base>_1 : first pair,
	 * <base>_2 : second pair etc.
	 */
	private int currentIndex = 0;

	/**
	 * This constructor leaves the lists and names null. createNewMappingSessionNamePair then
	 * throws NullPointerException until both lists are set.
	 */
	protected PowerCenterContext() {
	}

	/**
	 * The workflow name is generated as "W_" + objectBaseName.
	 * 
	 * @param repoName
	 * @param folderName
	 * @param objectBaseName
	 */
	public PowerCenterContext(String repoName, String folderName, String objectBaseName) {

		this.repoName = repoName;
		this.folderName = folderName;

		mappingName = new ArrayList<String>();
		sessionName = new ArrayList<String>();
		
		workflowName = "W_" + objectBaseName;
		this.objBaseName = objectBaseName;
	}

	public String getRepoName() {
		return repoName;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	public List<String> getMappingName() {
		return mappingName;
	}

	public List<String> getSessionName() {
		return sessionName;
	}

	/**
	 * The setters replace the lists outright, and currentIndex is not reset. Names generated later
	 * are appended to the new lists.
	 */
	public void setMappingName(List<String> mappingName) {
		this.mappingName = mappingName;
	}

	public void setSessionName(List<String> sessionName) {
		this.sessionName = sessionName;
	}

	/** 
	 * Generates names for a mapping and a 
	 * session in the pattern:
	 * M_<baseName>_<index>
	 * S_<baseName>_<index>
	 * 
	 * @return
	 */
	public Pair<String, String> createNewMappingSessionNamePair() {
		
		// The index is incremented before use, so numbering starts at 1: base "Orders" gives
		// M_Orders_1 and S_Orders_1. Both lists grow together, so entry i of each list belongs to
		// the same pair.
		currentIndex ++;
		String mName = "M_" + objBaseName + "_" + currentIndex;
		String sName = "S_" + objBaseName + "_" + currentIndex;
		
		mappingName.add(mName);
		sessionName.add(sName);
		
		return new Pair<String, String>(mName, sName);
	}

	public String getObjBaseName() {
		return objBaseName;
	}
}
