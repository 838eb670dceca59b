/*
 * Holds a named graph of source vertices, constraint edges and value cascade edges, together with
 * its entity list, its root combining criteria and a map from group names to multi-groups. Boolean
 * flags record which processing steps have been applied to the graph: the cyclic-constraint check,
 * transitive closure, expansion and criteria evaluation. The collections are stored as passed in
 * and exposed directly, and clone gives a shallow copy that shares them.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlEntity;
import com.valmeto.ilm.pdmds.xmlmodel.scope.XmlMultiGroup;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class EntityGraph implements Cloneable {
	private String name;

	private LinkedHashSet<SourceVertex> vertices;

	private LinkedHashSet<ConstraintEdge> edges;

	private LinkedHashSet<ValueCascadeEdge> valueCascades;

	private final Map<String, XmlMultiGroup> groupNameToXMLMultiGroupMap;

	private boolean isCyclicConstraintCheckValidated = false;

	/**
	 * Starts as true; read it only after isCyclicConstraintCheckValidated reports that a result
	 * was recorded.
	 */
	private boolean isCyclicConstraint = true;

	private boolean isTransitiveClosureEvaluated = false;

	private  boolean isExpanded = false;

	private boolean isCriteriaEvaluated = false;

	private List<XmlEntity> entityList;

	public CombiningEntityCriteriaComponent cECC;

	/**
	 * The passed collections are stored without copying, so later changes by the caller are
	 * visible through this graph.
	 */
	public EntityGraph(String name, LinkedHashSet<SourceVertex> vertices,
			LinkedHashSet<ConstraintEdge> edges,
			LinkedHashSet<ValueCascadeEdge> valueCascades,
			CombiningEntityCriteriaComponent cECC, List<XmlEntity> entityList,
			Map<String, XmlMultiGroup> groupNameToXMLMultiGroupMap) {
		this.vertices = vertices;
		this.edges = edges;
		this.name = name;
		this.valueCascades = valueCascades;
		this.cECC = cECC;
		this.entityList = entityList;
		this.groupNameToXMLMultiGroupMap = groupNameToXMLMultiGroupMap;
	}

	public LinkedHashSet<SourceVertex> getVertices() {
		return vertices;
	}

	public LinkedHashSet<ConstraintEdge> getEdges() {
		return edges;
	}

	public LinkedHashSet<ValueCascadeEdge> getValueCascades() {
		return valueCascades;
	}

	/**
	 * Linear scan over the cascades; the vertex is matched with equals and the field name ignoring
	 * case.
	 */
	public boolean isPortHavingChildCascades(String fieldName,
			SourceVertex sourceVertex) {
		for (ValueCascadeEdge vce : valueCascades) {
			if (vce.getSourceVertex().equals(sourceVertex)
					&& vce.getFieldName().equalsIgnoreCase(fieldName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A shallow copy: the clone shares the same vertex, edge, cascade and entity collections and
	 * the same map, so changing them through either graph affects both.
	 */
	@Override
	public EntityGraph clone() {
		try {
			return (EntityGraph) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Recording a result also marks the check as done; setCyclicConstraintCheckValidated can reset
	 * that mark independently.
	 */
	public void setCyclicConstraint(boolean isCyclicConstraint) {
		this.isCyclicConstraint = isCyclicConstraint;
		isCyclicConstraintCheckValidated = true;
	}

	public boolean isCyclicConstraint() {
		return isCyclicConstraint;
	}

	public boolean isCyclicConstraintCheckValidated() {
		return isCyclicConstraintCheckValidated;
	}

	public boolean isTransitiveClosureEvaluated() {
		return isTransitiveClosureEvaluated;
	}

	public void setTransitiveClosureEvaluated(
			boolean isTransitiveClosureEvaluated) {
		this.isTransitiveClosureEvaluated = isTransitiveClosureEvaluated;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public boolean isCriteriaEvaluated() {
		return isCriteriaEvaluated;
	}

	public void setCriteriaEvaluated(boolean isCriteriaEvaluated) {
		this.isCriteriaEvaluated = isCriteriaEvaluated;
	}

	public void setCyclicConstraintCheckValidated(
			boolean isCyclicConstraintCheckValidated) {
		this.isCyclicConstraintCheckValidated = isCyclicConstraintCheckValidated;
	}

	public List<XmlEntity> getEntityList() {
		return entityList;
	}

	public Map<String, XmlMultiGroup> getGroupNameToXMLMultiGroupMap() {
		return groupNameToXMLMultiGroupMap;
	}

}
