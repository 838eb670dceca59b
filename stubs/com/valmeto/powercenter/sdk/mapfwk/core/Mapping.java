/*
 * Stand-in for the outside mapping SDK's Mapping: a small working replacement,
 * written from the project's callers. A mapping: instances, their links, targets written
 * through writeTarget, and mapping variables.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.List;

public class Mapping extends MappingBase {
	public Mapping(String name, String businessName, String description) {
		super(name, businessName, description);
	}

	/** Adds the target instance and links the input set's ports to the target columns by name. */
	public void writeTarget(InputSet inputSet, Target target) {
		addTarget(target);
		linkToTarget(inputSet, target, target.getFields());
	}

	/** Input set i feeds target group i (all columns when the target has no groups). */
	public void writeTarget(List<InputSet> inputSets, Target target) {
		addTarget(target);
		for (int i = 0; i < inputSets.size(); i++) {
			List<Field> columns = target.getFields();
			if (i < target.getGroups().size()) {
				String group = target.getGroups().get(i).getName();
				columns = new ArrayList<Field>();
				for (Field f : target.getFields())
					if (group.equals(f.getGroupName()))
						columns.add(f);
			}
			linkToTarget(inputSets.get(i), target, columns);
		}
	}

	private void linkToTarget(InputSet is, Target target, List<Field> columns) {
		RowSet in = is.getInRowSet();
		List<Field> ports = is.getPorts();
		List<String> from = is.getFromPortNames();
		for (int i = 0; i < ports.size(); i++) {
			Field column = find(columns, ports.get(i).getName());
			if (column != null)
				addConnector(new Connector(in.getName(), in.getGroupName(), from.get(i), in.getInstanceType(),
						target.getInstanceName(), column.getGroupName(), column.getName(), RowSet.TARGET_INSTANCE));
		}
	}

	private static Field find(List<Field> columns, String portName) {
		for (Field f : columns)
			if (f.getName().equals(portName))
				return f;
		for (Field f : columns)
			if (f.getName().equalsIgnoreCase(portName))
				return f;
		return null;
	}
}
