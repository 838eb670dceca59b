/*
 * Wraps a DataPort with its parent nodes, a set of dependent nodes and a dependency flag fixed at
 * construction.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Without equals or hashCode overrides, node sets match by object identity, so two nodes for one
 * port count as different.
 */
public class DataMaskPortNode {
	final Set<DataMaskPortNode> parentNodes = new LinkedHashSet<DataMaskPortNode>();
	final Set<DataMaskPortNode> allDependentNodes = new LinkedHashSet<DataMaskPortNode>();
	final DataPort port;
	final boolean isHavingDependencies;
	public DataMaskPortNode(DataPort port, boolean isHavingDependencies) {
		super();
		this.port = port;
		this.isHavingDependencies = isHavingDependencies;
	}
	
	@Override
	public String toString() {
		return "DataMaskPortNode [port=" + port.getUniqueName() + "]";
	}
	public Set<DataMaskPortNode> getParentNodes() {
		return parentNodes;
	}
	public Set<DataMaskPortNode> getAllDependentNodes() {
		return allDependentNodes;
	}
	public DataPort getPort() {
		return port;
	}

	public boolean isHavingDependencies() {
		return isHavingDependencies;
	}
	
}
