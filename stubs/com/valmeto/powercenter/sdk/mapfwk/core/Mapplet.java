/*
 * Stand-in for the outside mapping SDK's Mapplet: a small working replacement,
 * written from the project's callers. A reusable set of transformations whose Input and
 * Output transformations define its ports when it is used in a mapping.
 */
package com.valmeto.powercenter.sdk.mapfwk.core;

import java.util.ArrayList;
import java.util.List;

public class Mapplet extends MappingBase {
	private boolean modified;

	public Mapplet(String name, String businessName, String description) {
		super(name, businessName, description);
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/** The ports of the mapplet's Input transformations (its input ports). */
	public List<Field> getInputPorts() {
		return ports(Transformation.INPUT);
	}

	/** The ports of the mapplet's Output transformations (its output ports). */
	public List<Field> getOutputPorts() {
		return ports(Transformation.OUTPUT);
	}

	private List<Field> ports(String type) {
		List<Field> list = new ArrayList<Field>();
		for (Transformation t : getTransformations())
			if (type.equals(t.getType()))
				list.addAll(t.getPorts());
		return list;
	}
}
