package com.valmeto.ilm.tdms.mapgen.graph;

import java.util.List;
import java.util.Map;

/**
 * 
 * This is a class is required to create group (sub-graph) out of Entity graph
 *
 */
public class GroupGraph {

	private EntityGraph entityGraph;
	private Map<String, List<SourceVertex>> sourceVertexMap;

	/**
	 * Pairs a sub-graph with its source vertices. Both are held as given, so changes made through
	 * either getter reach the caller's objects.
	 */
	public GroupGraph(EntityGraph entityGraph, Map<String, List<SourceVertex>> sourceVertexMap) {
		this.entityGraph = entityGraph;
		this.sourceVertexMap = sourceVertexMap;
	}

	public EntityGraph getEntityGraph() {
		return entityGraph;
	}

	public Map<String, List<SourceVertex>> getSourceVertexMap() {
		return sourceVertexMap;
	}

}
