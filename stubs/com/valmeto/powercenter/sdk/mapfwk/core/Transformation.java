/*
 * Stand-in for the outside mapping SDK's Transformation: a small working replacement,
 * written from the project's callers. One transformation instance in a mapping or mapplet:
 * its kind (getType()), properties, metadata extensions, session instance properties, the input
 * sets it was built from, and its ports in input groups, output groups and variables. A port
 * that is in an input group and an output group is an input/output port.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.valmeto.powercenter.sdk.mapfwk.metaextension.MetaExtension;

public class Transformation {
	public static final String EXPRESSION = "Expression";
	public static final String FILTER = "Filter";
	public static final String AGGREGATOR = "Aggregator";
	public static final String JOINER = "Joiner";
	public static final String LOOKUP = "Lookup Procedure";
	public static final String SORTER = "Sorter";
	public static final String ROUTER = "Router";
	public static final String UNION = "Union";
	public static final String SEQUENCE = "Sequence";
	public static final String SOURCE_QUALIFIER = "Source Qualifier";
	public static final String APP_SOURCE_QUALIFIER = "Application Source Qualifier";
	public static final String SQL = "SQL";
	public static final String DATA_MASKING = "Data Masking";
	public static final String MAPPLET = "Mapplet";
	public static final String INPUT = "Input Transformation";
	public static final String OUTPUT = "Output Transformation";
	public static final String STORED_PROCEDURE = "Stored Procedure";

	private String name;
	private String businessName;
	private String description;
	private final String type;
	private MappingBase container;
	private final TransformationProperties properties = new TransformationProperties();
	private final List<MetaExtension> metaExtensions = new ArrayList<MetaExtension>();
	private final Map<String, String> sessionTransformInstanceProperties = new LinkedHashMap<String, String>();
	private PartitionPointDetails partitionPointDetails;
	private final TransformationContext transContext = new TransformationContext();
	private final Map<InputSet, String> inputSetGroups = new IdentityHashMap<InputSet, String>();
	private final List<RowSet> inputGroups = new ArrayList<RowSet>();
	private final List<RowSet> outputGroups = new ArrayList<RowSet>();
	private final List<Field> variableFields = new ArrayList<Field>();
	private final List<TransformGroup> transformGroups = new ArrayList<TransformGroup>();
	private Source lookupSource;
	private Mapplet mapplet;

	public Transformation(String name, String businessName, String description, String type) {
		this.name = name;
		this.businessName = businessName;
		this.description = description;
		this.type = type;
	}

	/**
	 * A new transformation of the given kind (one of the constants above), of the subclass that
	 * kind needs; used to rebuild a model read from a file.
	 */
	public static Transformation newInstance(String type, String name, String businessName, String description) {
		if (DATA_MASKING.equals(type))
			return new DataMaskTransformation(name, businessName, description);
		if (LOOKUP.equals(type))
			return new LookupTransformation(name, businessName, description);
		if (SQL.equals(type))
			return new SQLTransformation(name, businessName, description);
		if (STORED_PROCEDURE.equals(type))
			return new StoredProcTransformation(name, businessName, description);
		return new Transformation(name, businessName, description, type);
	}

	/** The output groups of this instance, as new row sets holding its output ports. */
	public OutputSet apply() {
		OutputSet os = new OutputSet();
		for (RowSet rs : outputGroups)
			os.getRowSets().add((RowSet) rs.clone());
		return os;
	}

	/**
	 * Takes an input set: resolves its ports, adds them to the input group groupName (created
	 * when missing) with the given direction, and records the input set.
	 */
	public List<Field> addInputSet(InputSet inputSet, String groupName, PortType portType) {
		inputSet.setOwner(this);
		RowSet group = getInputGroup(groupName);
		if (group == null) {
			group = new RowSet(name, groupName, RowSet.TRANSFORMATION_INSTANCE);
			inputGroups.add(group);
		}
		List<Field> ports = inputSet.getPorts();
		for (Field p : ports) {
			p.setPortType(portType);
			group.addField(p);
		}
		transContext.getInputSets().add(inputSet);
		inputSetGroups.put(inputSet, groupName);
		return ports;
	}

	/** The links from the ports of the input sets to this instance's ports. */
	public List<Connector> getInputConnectors() {
		List<Connector> list = new ArrayList<Connector>();
		int toType = this.type.equals(MAPPLET) ? RowSet.MAPPLET_INSTANCE : RowSet.TRANSFORMATION_INSTANCE;
		for (InputSet is : transContext.getInputSets()) {
			RowSet in = is.getInRowSet();
			List<Field> ports = is.getPorts();
			List<String> from = is.getFromPortNames();
			for (int i = 0; i < ports.size(); i++)
				list.add(new Connector(in.getName(), in.getGroupName(), from.get(i), in.getInstanceType(), name,
						inputSetGroups.get(is), ports.get(i).getName(), toType));
		}
		return list;
	}

	/** Adds an output group (created when missing) and returns it. */
	public RowSet addOutputGroup(String groupName) {
		for (RowSet rs : outputGroups)
			if (groupName == null ? rs.getGroupName() == null : groupName.equals(rs.getGroupName()))
				return rs;
		RowSet rs = new RowSet(name, groupName, type.equals(MAPPLET) ? RowSet.MAPPLET_INSTANCE
				: RowSet.TRANSFORMATION_INSTANCE);
		outputGroups.add(rs);
		return rs;
	}

	public RowSet getInputGroup(String groupName) {
		for (RowSet rs : inputGroups)
			if (groupName == null ? rs.getGroupName() == null : groupName.equals(rs.getGroupName()))
				return rs;
		return null;
	}

	/** All ports once each, in order: input groups, then output groups, then variables. */
	public List<Field> getPorts() {
		Map<Field, Boolean> seen = new IdentityHashMap<Field, Boolean>();
		List<Field> all = new ArrayList<Field>();
		for (List<RowSet> groups : java.util.Arrays.asList(inputGroups, outputGroups))
			for (RowSet rs : groups)
				for (Field f : rs.getFields())
					if (seen.put(f, Boolean.TRUE) == null)
						all.add(f);
		for (Field f : variableFields)
			if (seen.put(f, Boolean.TRUE) == null)
				all.add(f);
		return all;
	}

	/** Sets (or creates as a STRING extension) the metadata extension of that name. */
	public void setMetaExtensionValue(String extensionName, String value) {
		for (MetaExtension m : metaExtensions) {
			if (extensionName.equals(m.getExtensionName())) {
				m.setValue(value);
				return;
			}
		}
		MetaExtension m = new MetaExtension(extensionName, "STRING", value == null ? "0"
				: String.valueOf(value.length()), value, false);
		metaExtensions.add(m);
	}

	public String getMetaExtensionValue(String extensionName) {
		for (MetaExtension m : metaExtensions)
			if (extensionName.equals(m.getExtensionName()))
				return m.getValue();
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInstanceName() {
		return name;
	}

	public String getBusinessName() {
		return businessName;
	}

	public String getDescription() {
		return description;
	}

	/** The kind of transformation, one of the constants of this class. */
	public String getType() {
		return type;
	}

	/** The mapping or mapplet this instance was added to. */
	public MappingBase getContainer() {
		return container;
	}

	void setContainer(MappingBase container) {
		this.container = container;
	}

	/** The live properties. */
	public TransformationProperties getTransformationProperties() {
		return properties;
	}

	/** The live list of metadata extensions. */
	public List<MetaExtension> getMetaExtensions() {
		return metaExtensions;
	}

	/** The live session-level properties of this instance. */
	public Map<String, String> getSessionTransformInstanceProperties() {
		return sessionTransformInstanceProperties;
	}

	public void setSessionTransformInstanceProperty(String propName, String value) {
		sessionTransformInstanceProperties.put(propName, value);
	}

	public PartitionPointDetails getPartitionPointDetails() {
		return partitionPointDetails;
	}

	public void setPartitionPointDetails(PartitionPointDetails partitionPointDetails) {
		this.partitionPointDetails = partitionPointDetails;
	}

	public TransformationContext getTransContext() {
		return transContext;
	}

	/** The live list of input groups (row sets of input or input/output ports). */
	public List<RowSet> getInputGroups() {
		return inputGroups;
	}

	/** The live list of output groups (row sets of output or input/output ports). */
	public List<RowSet> getOutputGroups() {
		return outputGroups;
	}

	/** The live list of variable ports. */
	public List<Field> getVariableFields() {
		return variableFields;
	}

	/** The live list of router groups with their filter conditions. */
	public List<TransformGroup> getTransformGroups() {
		return transformGroups;
	}

	/** The lookup table of a lookup transformation. */
	public Source getLookupSource() {
		return lookupSource;
	}

	public void setLookupSource(Source lookupSource) {
		this.lookupSource = lookupSource;
	}

	/** The mapplet a mapplet instance stands for. */
	public Mapplet getMapplet() {
		return mapplet;
	}

	public void setMapplet(Mapplet mapplet) {
		this.mapplet = mapplet;
	}

	/** Unmodifiable view of the input sets. */
	public List<InputSet> getInputSets() {
		return Collections.unmodifiableList(transContext.getInputSets());
	}

	@Override
	public String toString() {
		return type + " " + name;
	}
}
