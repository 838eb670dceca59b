/*
 * Stand-in for the outside mapping SDK's Folder: a small working replacement,
 * written from the project's callers. A repository folder: mappings, mapplets and workflows
 * (sources, targets and sessions are reached through them).
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.List;

public class Folder {
	private String name;
	private String businessName;
	private String description;
	private final List<Mapping> mappings = new ArrayList<Mapping>();
	private final List<Mapplet> mapplets = new ArrayList<Mapplet>();
	private final List<Workflow> workflows = new ArrayList<Workflow>();

	public Folder(String name, String businessName, String description) {
		this.name = name;
		this.businessName = businessName;
		this.description = description;
	}

	public void addMapping(Mapping mapping) {
		mappings.add(mapping);
	}

	public void addMapplet(Mapplet mapplet) {
		mapplets.add(mapplet);
	}

	public void addWorkFlow(Workflow workflow) {
		workflows.add(workflow);
	}

	/** The live list of mappings. */
	public List<Mapping> getMappings() {
		return mappings;
	}

	/** The live list of mapplets. */
	public List<Mapplet> getMapplets() {
		return mapplets;
	}

	/** The live list of workflows. */
	public List<Workflow> getWorkflows() {
		return workflows;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBusinessName() {
		return businessName;
	}

	public String getDescription() {
		return description;
	}
}
