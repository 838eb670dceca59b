/*
 * Groups data-mask port nodes into an ordered chain of buckets: input, expression, conditional
 * mask and plain mask. addDataMaskNodeToBucket places a node in the first fitting bucket, counting
 * only buckets up to and including that one as having evaluated the node's parents, or opens a new
 * bucket at the end. It then records the node's parents that lie outside that bucket as the
 * bucket's inputs. Order of adds matters, because a node reuses a bucket only once all its parents
 * are placed.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.tdms.mapgen.graph.DataMaskPortBucket.TYPE;
import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.graph.impl.GraphVizualization;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.MaskingTechniqueType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DataMaskBucket {
	
	final Set<DataMaskPortBucket> buckets = new LinkedHashSet<DataMaskPortBucket>();
	
	/**
	 * True when every parent is among the driving nodes seen so far; a node with no parents always
	 * passes.
	 */
	private boolean checkIfAllDependentNodesEvaluated(Set<DataMaskPortNode> parsedPortNodes, DataMaskPortNode portNode) {
		for(DataMaskPortNode parentPortNode: portNode.parentNodes) {
			if(!parsedPortNodes.contains(parentPortNode)) {
				return false;
			}
		}
		return true;
	}
	
	public void addDataMaskNodeToBucket(DataMaskPortNode portNode) {
		DataMaskPortBucket portBucket =  insertDataMaskNodeToBucket(portNode);
		for(DataMaskPortNode port: portNode.parentNodes) {
			// Parents computed in this same bucket are skipped, so only parents from other buckets
			// become inputs.
			Set<DataMaskPortNode> tempSet = new HashSet<DataMaskPortNode>(portBucket.drivingNodes);
			tempSet.addAll(portBucket.inputPortNodes); 
			if(!tempSet.contains(port)) { // Add only if in/driving doesn't contain them.
				portBucket.inputPortNodes.add(port);
			}
		}
		if(portNode.port.getDataMaskPortType() == DataMaskPortType.OUTPUT) {
			portBucket.outputPortNodes.add(portNode);
		}
	}
	
	private DataMaskPortBucket insertDataMaskNodeToBucket(DataMaskPortNode portNode) {
		DataMaskPortBucket portBucket = null;
		Set<DataMaskPortNode> parsedNodes = new LinkedHashSet<DataMaskPortNode>();
		for(DataMaskPortBucket bucket : buckets) {
			// The current bucket's driving nodes count as evaluated before it is tested. Example:
			// with INPUT{a} and EXPRESSION{x}, an expression port y whose parent is x skips INPUT
			// and joins EXPRESSION{x}.
			parsedNodes.addAll(bucket.drivingNodes);
			if(portNode.port.getDataMaskPortType() == DataMaskPortType.INPUT) {
				if(bucket.type == TYPE.INPUT) {
					bucket.drivingNodes.add(portNode);
					return bucket;
				}
			} else if(portNode.port.getDataMaskPortType() == DataMaskPortType.OUTPUT || portNode.port.getDataMaskPortType() == DataMaskPortType.VARIABLE) {
				// Condition output ports skip this branch even with an expression, falling through
				// to the rules below.
				if(portNode.port.getExpression() != null && portNode.port.getExpression().trim().length() > 0 && !portNode.getPort().isConditionOutputPort()) {
					if(bucket.type == TYPE.EXPRESSION && checkIfAllDependentNodesEvaluated(parsedNodes, portNode)) {
						bucket.drivingNodes.add(portNode);
						return bucket;
					}
				} else if(portNode.port.getMaskingType() != null && portNode.port.getMaskingType() != MaskingTechniqueType.NO_MASKING) {
					if(portNode.port.getCondition() != null && portNode.port.getCondition().trim().length() > 0) {
						if(bucket.type == TYPE.CONDITION && checkIfAllDependentNodesEvaluated(parsedNodes, portNode)) {
							DataMaskPortNode bucketPort = bucket.drivingNodes.iterator().next();
							// A conditional mask shares a bucket only with conditions on the same
							// first mapped input port.
							if(bucketPort.port.mappedInputPorts.get(0).equals(portNode.port.mappedInputPorts.get(0))) {
								bucket.drivingNodes.add(portNode);
								return bucket;
							}
						}
					} else {
						if(bucket.type == TYPE.DATAMASK &&  checkIfAllDependentNodesEvaluated(parsedNodes, portNode)) {
							// A DEPENDENT mask may sit beside its first parent; any other mask
							// joins only a bucket holding no port named like its first parent,
							// which pushes it to a later bucket.
							if(portNode.getPort().maskingType == MaskingTechniqueType.DEPENDENT || 
									!bucket.getDrivingNodeNames().contains(portNode.getParentNodes().iterator().next().getPort().getName())) {
								bucket.drivingNodes.add(portNode);
								return bucket;
							}
						}
					}
				} else if(portNode.getPort().isConditionOutputPort() && checkIfAllDependentNodesEvaluated(parsedNodes, portNode) && 
						bucket.getDrivingNodeNames().contains(portNode.getParentNodes().iterator().next().getPort().getName())) {
					// A condition output port joins whatever bucket holds its first parent by
					// name, regardless of that bucket's type.
					bucket.drivingNodes.add(portNode);
					return bucket;
				} 
			}
		}

		// No bucket fit, so a new one goes at the end; here any non-blank expression picks
		// EXPRESSION, even for condition output ports, and NO_MASKING still yields CONDITION or
		// DATAMASK.
		if(portNode.port.getDataMaskPortType() == DataMaskPortType.INPUT) {
			portBucket =  createInputBucket(portNode, TYPE.INPUT);
			buckets.add(portBucket);
		} else if(portNode.port.getDataMaskPortType() == DataMaskPortType.OUTPUT || portNode.port.getDataMaskPortType() == DataMaskPortType.VARIABLE) {
			if(portNode.port.getExpression() != null && portNode.port.getExpression().trim().length() > 0) {
				portBucket =  createInputBucket(portNode, TYPE.EXPRESSION);
				buckets.add(portBucket);
			} else if(portNode.port.getMaskingType() != null) {
				if(portNode.port.getCondition() != null && portNode.port.getCondition().trim().length() > 0) {
					portBucket =  createInputBucket(portNode, TYPE.CONDITION);
					buckets.add(portBucket);
				} else {
					portBucket =  createInputBucket(portNode, TYPE.DATAMASK);
					buckets.add(portBucket);
				}
			}
		}
		return portBucket;
	}
	
	private DataMaskPortBucket createInputBucket(DataMaskPortNode portNode, TYPE type) {
		DataMaskPortBucket portBucket = new DataMaskPortBucket(type);
		portBucket.drivingNodes.add(portNode);
		return portBucket;
	}
	
	public String getGraphVizRepresentation() {
		final StringBuffer gvBuffer = new StringBuffer();
		
		gvBuffer.append(GraphVizualization.getHeader());
		int count = 1;
		
		for(DataMaskPortBucket bucket : buckets) {
			List<String> allNodes = new ArrayList<String>();
			for(DataMaskPortNode node : bucket.drivingNodes) {
				allNodes.add(node.port.getUniqueName());
			}
			gvBuffer.append(GraphVizualization.getNode(String.valueOf(count++), bucket.type + "(" + allNodes + 
					" | IN - " + bucket.inputPortNodes + " | DRIVING - " + bucket.getDrivingNodes() + " | OUT - " + bucket.outputPortNodes + ")", 
					"RECTANGLE"));
		}
		
		// Links each bucket to the one before it by number, so n buckets give n-1 edges and a
		// single bucket or an empty chain gives none.
		for(int i=2; i <= buckets.size(); i++) {
			gvBuffer.append(GraphVizualization.getEdge(String.valueOf(i), String.valueOf(i - 1), null, null));
		}
		
		gvBuffer.append(GraphVizualization.getFooter());
		return gvBuffer.toString();
	}
	
	public Set<DataMaskPortBucket> getBuckets() {
		return buckets;
	}
}
