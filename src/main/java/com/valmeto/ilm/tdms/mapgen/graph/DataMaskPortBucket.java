/*
 * Holds one bucket built by DataMaskBucket: the ports computed in it, the parent ports it takes
 * from other buckets, and which of its ports are outputs.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class DataMaskPortBucket {
	
	public static enum TYPE {
		INPUT, DATAMASK, EXPRESSION, CONDITION, OUTPUT
	}
	
	/**
	 * Package-private and final so DataMaskBucket fills these live sets directly; the getters also
	 * return the same set objects.
	 */
	final Set<DataMaskPortNode> drivingNodes;
	final Set<DataMaskPortNode> inputPortNodes = new LinkedHashSet<DataMaskPortNode>();
	final Set<DataMaskPortNode> outputPortNodes;
	final TYPE type;
	
	public DataMaskPortBucket(TYPE type) {
		super();
		this.drivingNodes = new LinkedHashSet<DataMaskPortNode>();
		this.outputPortNodes = new LinkedHashSet<DataMaskPortNode>();
		this.type = type;
	}

	@Override
	public String toString() {
		return "DataMaskBucket [nodes=" + drivingNodes + "]" ;
	}

	public TYPE getType() {
		return type;
	}
	
	public Set<DataMaskPortNode> getDrivingNodes() {
		return drivingNodes;
	}
	
	/**
	 * Builds a fresh set of port names, which DataMaskBucket uses to test for a port by name
	 * rather than by node.
	 */
	public Set<String> getDrivingNodeNames() {
		Set<String> names = new HashSet<String>();
		for(DataMaskPortNode node : drivingNodes) {
			names.add(node.getPort().getName());
		}
		return names;
	}

	public Set<DataMaskPortNode> getInputPortNodes() {
		return inputPortNodes;
	}

	public Set<DataMaskPortNode> getOutputPortNodes() {
		return outputPortNodes;
	}
}
