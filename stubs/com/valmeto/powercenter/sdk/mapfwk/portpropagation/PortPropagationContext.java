/*
 * Stand-in for the outside mapping SDK's PortPropagationContext: a small working replacement,
 * written from the project's callers. Decides which ports of an upstream row set an InputSet
 * takes: all of them, or exactly the named ones.
 */
package com.valmeto.powercenter.sdk.mapfwk.portpropagation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.valmeto.powercenter.sdk.mapfwk.core.Field;

public class PortPropagationContext {
	private final Set<String> includeCols;

	PortPropagationContext(String[] includeCols) {
		this.includeCols = includeCols == null ? null : new HashSet<String>(Arrays.asList(includeCols));
	}

	/** True when every port is taken. */
	public boolean isAllCols() {
		return includeCols == null;
	}

	/** The names of the ports taken (empty when all are taken). */
	public Set<String> getIncludeCols() {
		return includeCols == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(includeCols);
	}

	/** The ports of fields this context takes, in their order. */
	public List<Field> propagate(List<Field> fields) {
		List<Field> out = new ArrayList<Field>();
		for (Field f : fields)
			if (includeCols == null || includeCols.contains(f.getName()))
				out.add(f);
		return out;
	}
}
