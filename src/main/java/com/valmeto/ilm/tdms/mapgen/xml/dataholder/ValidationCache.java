package com.valmeto.ilm.tdms.mapgen.xml.dataholder;

import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.RulePriorityEnum;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ValidationCache {
	/**
	 * Starts from the global default and can be changed per run.
	 */
	public RulePriorityEnum priorityLimit = MapgenGlobalConstants.getDefaultPriority();

	private List<Pair<String, String>> exceptions = new ArrayList<Pair<String, String>>();
	/**
	 * These three maps stay null until their setters are called.
	 */
	private HashMap<String, CaseInsensitiveHashMap<Boolean>> ruleCoverageMap;
	private HashMap<String, Integer> ruleCountMap;
	private HashMap<String, Long> ruleExecutionTimeMap;
	private boolean ruleCoverageEnabled;

	/*
	 * Source being used. String will contain the information for the context in
	 * which this source is used
	 */
	private CaseInsensitiveHashMap<Set<String>> source = new CaseInsensitiveHashMap<Set<String>>();

	/* Cache used to map sources to source fields and assignments */
	public CaseInsensitiveHashMap<String> sourceField = new CaseInsensitiveHashMap<String>();
	public CaseInsensitiveHashMap<CaseInsensitiveSet> sourceFields = new CaseInsensitiveHashMap<CaseInsensitiveSet>();

	public CaseInsensitiveHashMap<HashSet<String>> sourceCriterias = new CaseInsensitiveHashMap<HashSet<String>>();
	
	/* CaseInsensitiveSet to store sourceNames which included in atleast one deletion group of TD Element */
	public CaseInsensitiveSet sources = new CaseInsensitiveSet();

	/* Source fields which are used on the right hand side of an assignment */
	public CaseInsensitiveSet sourcesWithAssignments = new CaseInsensitiveSet();

	public CaseInsensitiveSet sourcesWithAdvancedAssignments = new CaseInsensitiveSet();

	/*
	 * CaseInsensitiveSet of constraints(including TD constraint as 'TDElement')
	 * in the PDMDS schema
	 */
	public CaseInsensitiveSet constraints = new CaseInsensitiveSet();

	/*
	 * CaseInsensitiveSet of Entities in the PDMDS schema
	 */
	public CaseInsensitiveSet entities = new CaseInsensitiveSet();

	/*
	 * CaseInsensitiveSet of entity Parameters(table & column names) in the PDMDS schema
	 */
	public CaseInsensitiveSet entityParameters = new CaseInsensitiveSet();
	
	public CaseInsensitiveSet entityComponentSources = new CaseInsensitiveSet();
	/*
	 * CaseInsensitiveHashMap containing PrimaryKey sources mapped to the Entity
	 * name Helps in checking if entity columns of an Entity are sources of the
	 * PK columns
	 */
	public CaseInsensitiveHashMap<String> pkSourcesToConstraintsMap = new CaseInsensitiveHashMap<String>();

	/* These variables are used for Circular constraint analysis */
	public Set<Pair<String, String>> constraintGraphEdges = new HashSet<Pair<String, String>>();
	public CaseInsensitiveSet constraintGraphVertices = new CaseInsensitiveSet();
	/**
	 * A null value is kept separate from false: it means no result has been stored yet.
	 */
	public Boolean hasCycles = null;

	public CaseInsensitiveHashMap<CaseInsensitiveSet> entitySources = new CaseInsensitiveHashMap<CaseInsensitiveSet>();

	/* Variables for storing connection related information */
	public CaseInsensitiveHashMap<Integer> connectionsCount = new CaseInsensitiveHashMap<Integer>();
	public CaseInsensitiveHashMap<CaseInsensitiveSet> dbdNameToConnectionsMap = new CaseInsensitiveHashMap<CaseInsensitiveSet>();

	/* Storage validation required variables */
	public LevelHashMap<Boolean> storageMap = new LevelHashMap<Boolean>();

	/* Number of plans used in the mapping */
	public int planCount = 0;

	/*
	 * Flag to denote if any of the stagingconnections have been added to the
	 * mapping
	 */
	public boolean stagingConnectionProvided = false;
	public boolean jdbcConnectionProvided = false;
	/**
	 * Starts as an empty string, not null.
	 */
	public String maskingType = "";
	public boolean connectionVariableUsed = false;
	public boolean flatFileUsed = false;
	
	/**
	 * The context set is created on first use. Adding the same context twice for a source keeps a
	 * single entry.
	 */
	public void addSource(String sID, String context){
		Set<String> contexts = source.get(sID);
		if(contexts == null) {
			contexts = new HashSet<String>();

			source.put(sID, contexts);

		}
		
		contexts.add(context);
	}

	public Set<String> removeSource(String sID){
		// Returns the source's contexts, or null if the source was never added.
		return source.remove(sID);
	}
	
	public CaseInsensitiveHashMap<Set<String>> getSources(){
		// Returns the live map, not a copy.
		return source;
	}
	
	public HashMap<String, CaseInsensitiveHashMap<Boolean>> getRuleCoverageMap() {
		return ruleCoverageMap;
	}

	public void setRuleCoverageMap(HashMap<String, CaseInsensitiveHashMap<Boolean>> ruleCoverageMap) {
		this.ruleCoverageMap = ruleCoverageMap;
	}

	public List<Pair<String, String>> getExceptions() {
		return exceptions;
	}

	/* Records an exception with its description */
	public void addException(String expId, String expMessageId) {
		// Caps the number of stored exceptions
		if (exceptions.size() < 101) {
			// At most 101 exceptions are kept. The 101st is added when the size is 100, and any
			// further ones are dropped without notice.
			this.exceptions.add(new Pair<String, String>(expId, expMessageId));
		}
	}

	public boolean isRuleCoverageEnabled() {
		return ruleCoverageEnabled;
	}

	public void setRuleCoverageEnabled(boolean ruleCoverageEnabled) {
		this.ruleCoverageEnabled = ruleCoverageEnabled;
	}

	public HashMap<String, Integer> getRuleCountMap() {
		return ruleCountMap;
	}

	public void setRuleCountMap(HashMap<String, Integer> ruleCountMap) {
		this.ruleCountMap = ruleCountMap;
	}

	public HashMap<String, Long> getRuleExecutionTimeMap() {
		return ruleExecutionTimeMap;
	}

	public void setRuleExecutionTimeMap(HashMap<String, Long> ruleExecutionTimeMap) {
		this.ruleExecutionTimeMap = ruleExecutionTimeMap;
	}

}
