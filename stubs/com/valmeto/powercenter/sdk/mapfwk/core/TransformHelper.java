/*
 * Stand-in for the outside mapping SDK's TransformHelper: a small working replacement,
 * written from the project's callers. Builds transformations in one mapping or mapplet: each
 * call creates the named instance, makes its ports from the input sets (linking them to the
 * upstream ports), registers it and returns its output groups.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.valmeto.powercenter.sdk.mapfwk.exception.InvalidTransformationException;

/**
 * Builds transformation instances into the mapping or mapplet passed at construction. Most
 * builders go through create, which rejects an empty name or one already in the container, then
 * build ports with addInputSet, and finish with register, which adds the instance and returns
 * apply(); any check that throws therefore fails before the instance is added. passThrough opens
 * output group 0, which addTransformFields and sorter then reuse; checkUnique rejects a port name
 * that appears twice. Copied transform fields go to variable fields when they are variables, and a
 * field named like an existing port replaces it, turning the old port into an input.
 */
public class TransformHelper {
	private final MappingBase container;

	public TransformHelper(Mapping mapping) {
		this.container = mapping;
	}

	public TransformHelper(Mapplet mapplet) {
		this.container = mapplet;
	}

	/** Pass-through ports of all inputs, then the transform fields (variables are kept apart). */
	public OutputSet expression(List<InputSet> inputs, List<TransformField> fields, String name)
			throws InvalidTransformationException {
		Transformation t = create(Transformation.EXPRESSION, name);
		passThrough(t, inputs);
		addTransformFields(t, fields);
		return register(t);
	}

	/** Pass-through ports of all inputs; the condition is the "Filter Condition" property. */
	public OutputSet filter(List<InputSet> inputs, String condition, String name)
			throws InvalidTransformationException {
		Transformation t = create(Transformation.FILTER, name);
		passThrough(t, inputs);
		t.getTransformationProperties().setProperty("Filter Condition", condition == null ? "TRUE" : condition);
		return register(t);
	}

	public OutputSet aggregate(List<InputSet> inputs, List<TransformField> fields, String[] groupBy,
			TransformationProperties props, String name) throws InvalidTransformationException {
		Transformation t = create(Transformation.AGGREGATOR, name);
		setProperties(t, props);
		passThrough(t, inputs);
		addTransformFields(t, fields);
		for (String g : groupBy) {
			Field port = t.getOutputGroups().get(0).getField(g);
			if (port == null)
				throw new InvalidTransformationException("Group by port " + g + " is not a port of " + name);
			port.setAttributeValues("Group By", "YES");
		}
		return register(t);
	}

	public OutputSet aggregate(RowSet input, List<TransformField> fields, String[] groupBy, String name)
			throws InvalidTransformationException {
		return aggregate(Collections.singletonList(new InputSet(input)), fields, groupBy, null, name);
	}

	public OutputSet join(List<InputSet> detailInputs, InputSet masterInput, String condition, String name)
			throws InvalidTransformationException {
		return join(detailInputs, masterInput, condition, null, name);
	}

	/** Master ports, then detail ports; the condition is the "Join Condition" property. */
	public OutputSet join(List<InputSet> detailInputs, InputSet masterInput, String condition,
			TransformationProperties props, String name) throws InvalidTransformationException {
		Transformation t = create(Transformation.JOINER, name);
		setProperties(t, props);
		RowSet out = t.addOutputGroup(null);
		for (Field p : t.addInputSet(masterInput, null, PortType.INPUT_OUTPUT)) {
			p.setAttributeValues("Master", "YES");
			out.addField(p);
		}
		for (InputSet detail : detailInputs)
			out.getFields().addAll(t.addInputSet(detail, null, PortType.INPUT_OUTPUT));
		t.getTransformationProperties().setProperty("Join Condition", condition);
		checkUnique(t, out);
		return register(t);
	}

	/**
	 * Connected lookup on lookupSource: each input port x passes through and also feeds the
	 * input port IN_x the condition uses; the lookup table's columns are output ports.
	 */
	public OutputSet lookup(List<InputSet> inputs, Source lookupSource, String condition,
			TransformationProperties props, String name) throws InvalidTransformationException {
		LookupTransformation t = new LookupTransformation(name, name, "");
		setProperties(t, props);
		t.setLookupSource(lookupSource);
		t.getTransformationProperties().setProperty("Lookup condition", condition);
		RowSet out = t.addOutputGroup(null);
		Set<String> names = new HashSet<String>();
		for (InputSet is : inputs) {
			List<Field> ports = t.addInputSet(is, null, PortType.INPUT_OUTPUT);
			out.getFields().addAll(ports);
			for (Field p : ports)
				names.add(p.getName());
			List<Field> conditionPorts = new ArrayList<Field>();
			for (Field p : ports) {
				Field in = p.copy();
				in.setName("IN_" + p.getName());
				in.setBusinessName(in.getName());
				conditionPorts.add(in);
			}
			t.addInputSet(new InputSet(is.getInRowSet(), is.getPortPropagationContext(),
					com.valmeto.powercenter.sdk.mapfwk.portpropagation.PortLinkContextFactory
							.getPortLinkContextByPosition(conditionPorts)), null, PortType.INPUT);
		}
		for (Field f : lookupSource.getFields()) {
			if (names.contains(f.getName()))
				continue;
			Field port = f.copy();
			port.setPortType(PortType.OUTPUT);
			port.setAttributeValues("Lookup", "YES");
			out.addField(port);
		}
		return register(t);
	}

	/** Pass-through ports; keys[i] is sorted ascending when asc[i] is true. */
	public OutputSet sorter(InputSet input, String[] keys, boolean[] asc, String name, List<?> unused,
			TransformationProperties props) throws InvalidTransformationException {
		Transformation t = create(Transformation.SORTER, name);
		setProperties(t, props);
		passThrough(t, Collections.singletonList(input));
		RowSet out = t.getOutputGroups().get(0);
		for (int i = 0; i < keys.length; i++) {
			Field port = out.getField(keys[i]);
			if (port == null)
				throw new InvalidTransformationException("Sort key " + keys[i] + " is not a port of " + name);
			port.setAttributeValues("Sort Key", String.valueOf(i + 1));
			port.setAttributeValues("Sort Direction", asc[i] ? "ASCENDING" : "DESCENDING");
		}
		return register(t);
	}

	/** One input group per input set (named after its group, else GROUPn); outRowSet's ports out. */
	public OutputSet union(List<InputSet> inputs, RowSet outRowSet, String name)
			throws InvalidTransformationException {
		Transformation t = create(Transformation.UNION, name);
		int n = 1;
		for (InputSet is : inputs) {
			String group = is.getInRowSet().getGroupName();
			if (group == null || t.getInputGroup(group) != null)
				group = "GROUP" + n;
			t.addInputSet(is, group, PortType.INPUT);
			n++;
		}
		RowSet out = t.addOutputGroup(null);
		for (Field f : outRowSet.getFields()) {
			Field port = f.copy();
			port.setPortType(PortType.OUTPUT);
			out.addField(port);
		}
		return register(t);
	}

	/**
	 * One output group per router group plus a default group. Port x of group n is named xn and
	 * has business name x.
	 */
	public OutputSet router(RowSet input, List<TransformGroup> groups, String name)
			throws InvalidTransformationException {
		Transformation t = create(Transformation.ROUTER, name);
		List<Field> in = t.addInputSet(new InputSet(input), "INPUT", PortType.INPUT);
		t.getTransformGroups().addAll(groups);
		Set<String> groupNames = new HashSet<String>();
		for (TransformGroup g : groups)
			groupNames.add(g.getGroupName());
		String defaultGroup = "DEFAULT";
		for (int i = 1; groupNames.contains(defaultGroup); i++)
			defaultGroup = "DEFAULT" + i;
		List<String> all = new ArrayList<String>(groupNames.size() + 1);
		for (TransformGroup g : groups)
			all.add(g.getGroupName());
		all.add(defaultGroup);
		for (int n = 0; n < all.size(); n++) {
			RowSet out = t.addOutputGroup(all.get(n));
			for (Field f : in) {
				Field port = f.copy();
				port.setName(f.getName() + (n + 1));
				port.setBusinessName(f.getName());
				port.setPortType(PortType.OUTPUT);
				out.addField(port);
			}
		}
		return register(t);
	}

	/** Output ports NEXTVAL and CURRVAL. */
	public OutputSet sequenceGenerator(String name, TransformationProperties props)
			throws InvalidTransformationException {
		Transformation t = create(Transformation.SEQUENCE, name);
		setProperties(t, props);
		RowSet out = t.addOutputGroup(null);
		for (String p : new String[] { "NEXTVAL", "CURRVAL" })
			out.addField(new Field(p, p, "", "bigint", "19", "0", FieldKeyType.NOT_A_KEY, FieldType.TRANSFORM, false,
					PortType.OUTPUT));
		return register(t);
	}

	/** Data masking: input port x gives output port out_x. */
	public OutputSet datamaskTransformation(InputSet input, Object unused1, String name, Object unused2,
			String codePage) throws InvalidTransformationException {
		DataMaskTransformation t = new DataMaskTransformation(name, name, "");
		t.setCodePage(codePage);
		List<Field> in = t.addInputSet(input, null, PortType.INPUT);
		RowSet out = t.addOutputGroup(null);
		for (Field f : in) {
			Field port = f.copy();
			port.setName("out_" + f.getName());
			port.setBusinessName(port.getName());
			port.setPortType(PortType.OUTPUT);
			out.addField(port);
		}
		t.addGroupSet(new GroupSet(input, out));
		return register(t);
	}

	/** An instance of mapplet: inputs link to its input ports; its output ports come out. */
	public OutputSet mapplet(Mapplet mapplet, List<InputSet> inputs, String name)
			throws InvalidTransformationException {
		if (mapplet == null)
			throw new InvalidTransformationException("No mapplet given for instance " + name);
		Transformation t = create(Transformation.MAPPLET, name);
		t.setMapplet(mapplet);
		Set<String> inputPorts = new HashSet<String>();
		for (Field f : mapplet.getInputPorts())
			inputPorts.add(f.getName());
		for (InputSet is : inputs)
			for (Field p : t.addInputSet(is, null, PortType.INPUT))
				if (!inputPorts.contains(p.getName()))
					throw new InvalidTransformationException("Mapplet " + mapplet.getName() + " has no input port "
							+ p.getName());
		RowSet out = t.addOutputGroup(null);
		for (Field f : mapplet.getOutputPorts()) {
			Field port = f.copy();
			port.setPortType(PortType.OUTPUT);
			out.addField(port);
		}
		return register(t);
	}

	/** A mapplet Input transformation whose ports are those of input. */
	public OutputSet inputTransform(RowSet input, String name) throws InvalidTransformationException {
		Transformation t = create(Transformation.INPUT, name);
		RowSet out = t.addOutputGroup(null);
		for (Field f : input.getFields()) {
			Field port = f.copy();
			port.setPortType(PortType.OUTPUT);
			out.addField(port);
		}
		return register(t);
	}

	/** A mapplet Output transformation fed by input. */
	public void outputTransform(InputSet input, String name) throws InvalidTransformationException {
		Transformation t = create(Transformation.OUTPUT, name);
		t.addInputSet(input, null, PortType.INPUT);
		register(t);
	}

	private Transformation create(String type, String name) throws InvalidTransformationException {
		if (name == null || name.isEmpty())
			throw new InvalidTransformationException("A " + type + " needs a name");
		if (container.getTransformation(name) != null)
			throw new InvalidTransformationException("Instance " + name + " exists already in "
					+ container.getName());
		return new Transformation(name, name, "", type);
	}

	private static void setProperties(Transformation t, TransformationProperties props) {
		if (props != null)
			t.getTransformationProperties().putAll(props);
	}

	private static void passThrough(Transformation t, List<InputSet> inputs) throws InvalidTransformationException {
		RowSet out = t.addOutputGroup(null);
		for (InputSet is : inputs)
			out.getFields().addAll(t.addInputSet(is, null, PortType.INPUT_OUTPUT));
		checkUnique(t, out);
	}

	/** Output or variable ports from transform fields; a field named like a port replaces it as output. */
	private static void addTransformFields(Transformation t, List<TransformField> fields) {
		RowSet out = t.getOutputGroups().get(0);
		for (TransformField tf : fields) {
			Field port = tf.getField().copy();
			if (port.getPortType() == PortType.LOCAL_VARIABLE || port.isVariable()) {
				port.setPortType(PortType.LOCAL_VARIABLE);
				t.getVariableFields().add(port);
				continue;
			}
			if (port.getPortType() == null || port.getPortType() == PortType.INPUT)
				port.setPortType(PortType.OUTPUT);
			Field same = out.getField(port.getName());
			if (same != null) {
				out.getFields().remove(same);
				same.setPortType(PortType.INPUT);
			}
			out.addField(port);
		}
	}

	private static void checkUnique(Transformation t, RowSet out) throws InvalidTransformationException {
		Set<String> seen = new HashSet<String>();
		for (Field f : out.getFields())
			if (!seen.add(f.getName()))
				throw new InvalidTransformationException("Port " + f.getName() + " occurs twice in " + t.getName());
	}

	private OutputSet register(Transformation t) {
		container.addTransformation(t);
		return t.apply();
	}
}
