/*
 * Collects criteria in insertion order and keeps a group name built from their criteria names.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import java.util.LinkedHashSet;
import java.util.Set;

public class CriteriaGroup {
	
	private Set<Criteria> criterias = new LinkedHashSet<>();
	private String name = "";
	
	public Set<Criteria> getCriterias() {
		return criterias;
	}

	public void addCriteria(Criteria criteria) {
		this.criterias.add(criteria);
		// Joins names with underscores, so adding A then B gives A_B; the name grows even when the
		// set already held the criterion.
		name = name + (criterias.size() == 1 ? "" : "_") + criteria.getCriteriaName();
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean contains(Criteria criteria) {
		return criterias.contains(criteria);
	}
}
