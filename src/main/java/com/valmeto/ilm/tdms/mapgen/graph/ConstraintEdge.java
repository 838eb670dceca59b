/*
 * Models a named constraint as a directed edge between two source vertices, together with the
 * field pairs it joins. The edge stays registered in the outgoing map of sourcePair.first and the
 * incoming map of sourcePair.second. Inverting or deleting it therefore updates both maps, and
 * deleting also drops it from the graph's edge collection.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.tdms.mapgen.graph.constants.ConstraintBehaviorEnum;
import com.valmeto.ilm.tdms.mapgen.graph.constants.ConstraintEdgeTypeEnum;
import com.valmeto.ilm.tdms.mapgen.graph.constants.ConstraintOriginEnum;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;

import java.util.ArrayList;
import java.util.List;

public class ConstraintEdge {

	private String dbdName;
	private String sourceName;
	private String constraintName;

	private ConstraintBehaviorEnum behavior;
	private ConstraintOriginEnum origin;
	private ConstraintEdgeTypeEnum edgeType;

	private boolean isPrime;

	public Pair<SourceVertex, SourceVertex> sourcePair;
	public List<Pair<String, String>> fieldPairs;

	/**
	 * A new edge starts as FK_PK and non-prime. Behavior, origin, sourcePair and fieldPairs stay
	 * null until set.
	 */
	public ConstraintEdge(String dbdName, String sourceName,
			String constraintName) {
		this.dbdName = dbdName;
		this.sourceName = sourceName;
		this.constraintName = constraintName;
		setEdgeType(ConstraintEdgeTypeEnum.FK_PK);
		isPrime = false;
	}

	/**
	 * Example: DBD d, source s and constraint c give "DBD::d.Source::s.Constraint::c".
	 */
	public String getQualifiedName() {
		return "DBD::" + dbdName + "." + "Source::" + sourceName + "."
				+ "Constraint::" + constraintName;
	}

	public ConstraintBehaviorEnum getBehavior() {
		return behavior;
	}

	public ConstraintOriginEnum getOrigin() {
		return origin;
	}

	public ConstraintEdgeTypeEnum getEdgeType() {
		return edgeType;
	}

	public void setBehavior(ConstraintBehaviorEnum behavior) {
		this.behavior = behavior;
	}

	public void setOrigin(ConstraintOriginEnum origin) {
		this.origin = origin;
	}

	public void setEdgeType(ConstraintEdgeTypeEnum edgeType) {
		this.edgeType = edgeType;
	}

	public void invertEdgeDirection() {

		// Unlinking must come first, because the old vertices are reachable only through the old
		// sourcePair. The stored key must also be matched before fieldPairs, which equals and
		// hashCode use, change.
		sourcePair.first.outGoingEdgeVertexMap.remove(this);
		sourcePair.second.inComingEdgeVertexMap.remove(this);

		sourcePair = sourcePair.invertedPair();
		for (int i = 0; i < fieldPairs.size(); i++)
			fieldPairs.set(i, fieldPairs.get(i).invertedPair());

		sourcePair.first.outGoingEdgeVertexMap.put(this, sourcePair.second);
		sourcePair.second.inComingEdgeVertexMap.put(this, sourcePair.first);

	}

	public void deleteEdge(EntityGraph graph) {
		sourcePair.first.outGoingEdgeVertexMap.remove(this);
		sourcePair.second.inComingEdgeVertexMap.remove(this);
		graph.getEdges().remove(this);
	}

	/**
	 * The copy is MINOR and prime, takes the given type and shares this edge's origin. FK_PK
	 * builds new pairs from each field pair, PK_FK stores inverted pairs, and any other type gets
	 * an empty list. Only graph.getEdges() receives it: sourcePair stays unset and no vertex map
	 * holds it.
	 */
	public ConstraintEdge createExtendedEdge(EntityGraph graph,
			ConstraintEdgeTypeEnum type) {

		ConstraintEdge edge = new ConstraintEdge(dbdName, sourceName,
				constraintName);
		edge.setBehavior(ConstraintBehaviorEnum.MINOR);
		edge.setEdgeType(type);
		edge.setOrigin(origin);
		edge.isPrime = true;

		if (fieldPairs != null) {
			edge.fieldPairs = new ArrayList<Pair<String, String>>();
			if (type.equals(ConstraintEdgeTypeEnum.FK_PK))
				for (Pair<String, String> fieldPair : fieldPairs)
					edge.fieldPairs.add(new Pair<String, String>(fieldPair));
			else if (type.equals(ConstraintEdgeTypeEnum.PK_FK))
				for (Pair<String, String> fieldPair : fieldPairs)
					edge.fieldPairs.add(fieldPair.invertedPair());
		}

		graph.getEdges().add(edge);
		return edge;
	}

	public boolean isPrime() {
		return isPrime;
	}

	/**
	 * Mixes the names, edge type, field pairs, prime flag and origin. Behavior and sourcePair are
	 * left out; because equals checks them too, equal edges still hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((constraintName == null) ? 0 : constraintName.hashCode());
		result = prime * result + ((dbdName == null) ? 0 : dbdName.hashCode());
		result = prime * result
				+ ((edgeType == null) ? 0 : edgeType.hashCode());
		result = prime * result
				+ ((fieldPairs == null) ? 0 : fieldPairs.hashCode());
		result = prime * result + (isPrime ? 1231 : 1237);
		result = prime * result + ((origin == null) ? 0 : origin.hashCode());
		result = prime * result
				+ ((sourceName == null) ? 0 : sourceName.hashCode());
		return result;
	}

	/**
	 * Two edges are equal only if behavior, all three names, edge type, field pairs, prime flag,
	 * origin and sourcePair all match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConstraintEdge other = (ConstraintEdge) obj;
		if (behavior != other.behavior)
			return false;
		if (constraintName == null) {
			if (other.constraintName != null)
				return false;
		} else if (!constraintName.equals(other.constraintName))
			return false;
		if (dbdName == null) {
			if (other.dbdName != null)
				return false;
		} else if (!dbdName.equals(other.dbdName))
			return false;
		if (edgeType != other.edgeType)
			return false;
		if (fieldPairs == null) {
			if (other.fieldPairs != null)
				return false;
		} else if (!fieldPairs.equals(other.fieldPairs))
			return false;
		if (isPrime != other.isPrime)
			return false;
		if (origin != other.origin)
			return false;
		if (sourceName == null) {
			if (other.sourceName != null)
				return false;
		} else if (!sourceName.equals(other.sourceName))
			return false;
		if (sourcePair == null) {
			if (other.sourcePair != null)
				return false;
		} else if (!sourcePair.equals(other.sourcePair))
			return false;
		return true;
	}

}
