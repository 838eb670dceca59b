/*
 * Stand-in for the common part of the outside mapping SDK's Mapping and Mapplet: a small
 * working replacement, written from the project's callers. Holds the instances (transformations,
 * sources, targets), the connectors between their ports and the mapping variables.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.List;

public abstract class MappingBase {
	private String name;
	private String businessName;
	private String description;
	private final List<Transformation> transformations = new ArrayList<Transformation>();
	private final List<Source> sources = new ArrayList<Source>();
	private final List<Target> targets = new ArrayList<Target>();
	private final List<Connector> connectors = new ArrayList<Connector>();
	private final List<MappingVariable> mappingVariables = new ArrayList<MappingVariable>();

	protected MappingBase(String name, String businessName, String description) {
		this.name = name;
		this.businessName = businessName;
		this.description = description;
	}

	/**
	 * Adds an instance (once) and the connectors from its input sets; the sources feeding a
	 * source qualifier become sources of this mapping.
	 */
	public void addTransformation(Transformation t) {
		for (Transformation x : transformations)
			if (x == t)
				return;
		transformations.add(t);
		t.setContainer(this);
		for (InputSet is : t.getTransContext().getInputSets())
			if (is.isFromSource())
				addSource(is.getSource());
		connectors.addAll(t.getInputConnectors());
	}

	/** The instance of that name, or null. */
	public Transformation getTransformation(String transformationName) {
		for (Transformation t : transformations)
			if (t.getName().equals(transformationName))
				return t;
		return null;
	}

	/** The live list of transformation instances, in the order they were added. */
	public List<Transformation> getTransformations() {
		return transformations;
	}

	public void addSource(Source source) {
		if (!sources.contains(source))
			sources.add(source);
	}

	/** The live list of source instances. */
	public List<Source> getSources() {
		return sources;
	}

	public void addTarget(Target target) {
		if (!targets.contains(target))
			targets.add(target);
	}

	/** The live list of target instances. */
	public List<Target> getTargets() {
		return targets;
	}

	/** The live list of links between ports. */
	public List<Connector> getConnectors() {
		return connectors;
	}

	public void addConnector(Connector c) {
		connectors.add(c);
	}

	public void addMappingVariable(MappingVariable v) {
		mappingVariables.add(v);
	}

	/** The live list of mapping variables and parameters. */
	public List<MappingVariable> getMappingVariables() {
		return mappingVariables;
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
