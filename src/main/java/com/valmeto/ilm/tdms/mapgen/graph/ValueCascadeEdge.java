/*
 * Links a vertex whose field value is copied into a field of a referring vertex, as a (source,
 * referring) pair plus the two field names. The name getters read from whichever vertices the pair
 * currently holds, and the update methods repoint them in place. Equality and hashing cover both
 * field names and the pair, so repointing can move the edge within a hashed collection, which is
 * why SourceVertex.createPrimeVertex rebuilds the graph's cascade set afterwards.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.tdms.mapgen.utils.Pair;

public class ValueCascadeEdge {

	/**
	 * Edge where from-field value is duplicated in referring-table
	 * 
	 * E.g. Customer's T_ID value is stored in order's Customer_ID field
	 */

	private Pair<SourceVertex, SourceVertex> sourcePair;

	private String fieldName;

	private String refFieldName;

	public ValueCascadeEdge(Pair<SourceVertex, SourceVertex> sourcePair, String fieldName, String refFieldName) {
		this.sourcePair = sourcePair;
		this.fieldName = fieldName;
		this.refFieldName = refFieldName;
	}

	public String getDbdName() {
		return sourcePair.first.getDBDName();
	}

	public String getSourceName() {
		return sourcePair.first.getSourceName();
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getRefDbdName() {
		return sourcePair.second.getDBDName();
	}

	public String getRefSourceName() {
		return sourcePair.second.getSourceName();
	}

	public String getRefFieldName() {
		return refFieldName;
	}

	public SourceVertex getSourceVertex() {
		return sourcePair.first;
	}

	public SourceVertex getRefSourceVertex() {
		return sourcePair.second;
	}

	/**
	 * Mutates the pair object itself rather than creating a new one, so every holder of that same
	 * pair sees the new vertex.
	 */
	public void updateSourceVertex(SourceVertex sv) {
		this.sourcePair.first = sv;
	}

	public void updateRefSourceVertex(SourceVertex sv) {
		this.sourcePair.second = sv;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fieldName == null) ? 0 : fieldName.hashCode());
		result = prime * result + ((refFieldName == null) ? 0 : refFieldName.hashCode());
		result = prime * result + ((sourcePair == null) ? 0 : sourcePair.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ValueCascadeEdge other = (ValueCascadeEdge) obj;
		if (fieldName == null) {
			if (other.fieldName != null)
				return false;
		} else if (!fieldName.equals(other.fieldName))
			return false;
		if (refFieldName == null) {
			if (other.refFieldName != null)
				return false;
		} else if (!refFieldName.equals(other.refFieldName))
			return false;
		if (sourcePair == null) {
			if (other.sourcePair != null)
				return false;
		} else if (!sourcePair.equals(other.sourcePair))
			return false;
		return true;
	}
}
