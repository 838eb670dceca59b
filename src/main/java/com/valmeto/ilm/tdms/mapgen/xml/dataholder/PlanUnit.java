/*
 * Holds a plan unit's name, its plan's name, a set of string pairs for unit XMLs and a map of
 * workflow attribute values. The clone method wraps each pair in a new Pair and copies the
 * attribute entries into fresh collections. The copy's set and map can therefore change without
 * touching the original. The createPlanUnitForStaging method builds on clone and then overwrites
 * three attributes.
 */
package com.valmeto.ilm.tdms.mapgen.xml.dataholder;

import com.valmeto.ilm.tdms.mapgen.utils.Pair;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/* Entity which stores the global properties and the unit xmls of a plan unit. */
public class PlanUnit {

	/**
	 * The final modifier only fixes the reference; callers can still add or remove entries
	 * directly.
	 */
	public final Map<WorkflowAttributes, String> globalPropertiesMap = new HashMap<>();

	private String planUnitName, planName;
	private final Set<Pair<String, String>> unitXMLs;

	public PlanUnit() {
		unitXMLs = new HashSet<>();
	}

	public String getName() {
		return planUnitName;
	}

	public void setName(String planUnitName) {
		this.planUnitName = planUnitName;
	}

	public String getPlanName() {
		return planName;
	}

	public Set<Pair<String, String>> getUnitXMLs() {
		return unitXMLs;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	@Override
	public PlanUnit clone() {
		PlanUnit clone = new PlanUnit();
		clone.planUnitName = this.planUnitName;
		clone.planName = this.planName;
		for (Pair<String, String> unitXML : this.unitXMLs) {
			clone.unitXMLs.add(new Pair<>(unitXML));
		}
		for (Map.Entry<WorkflowAttributes, String> atrEntry : this.globalPropertiesMap.entrySet()) {
			clone.globalPropertiesMap.put(atrEntry.getKey(), atrEntry.getValue());
		}
		return clone;
	}

	public PlanUnit createPlanUnitForStaging() {
		PlanUnit clonedPlanUnit = this.clone();
		// These puts replace any existing values for the three keys in the copy only, leaving this
		// unit's map unchanged.
		clonedPlanUnit.globalPropertiesMap.put(WorkflowAttributes.TREAT_SOURCE_ROWS_AS, "Insert");
		clonedPlanUnit.globalPropertiesMap.put(WorkflowAttributes.COMMIT_TYPE, "Target");
		clonedPlanUnit.globalPropertiesMap.put(WorkflowAttributes.STOP_ON_ERRORS, "0");
		return clonedPlanUnit;
	}
}
