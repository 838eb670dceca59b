/*
 * Builds a dependency graph over a masking unit's ports, orders its nodes so those with the most
 * direct and indirect dependents come first, and loads them into a bucket in that order. The
 * constructor runs the steps in a fixed order because each one reads what the previous one wrote:
 * link parents, gather dependents, sort, fill. It also registers itself on the unit and prints
 * GraphViz text and the node order.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

import com.valmeto.ilm.tdms.mapgen.graph.constants.DataMaskPortType;
import com.valmeto.ilm.tdms.mapgen.graph.impl.GraphVizualization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdvancedRuleGraph {

	final List<DataMaskPortNode> portNodes;

	final DataMaskBucket bucket;

	public AdvancedRuleGraph(AdvancedDataMaskUnit dataMaskUnit) {

		bucket = new DataMaskBucket();
		portNodes = new ArrayList<DataMaskPortNode>();
		Map<String, DataMaskPortNode> map = new HashMap<String, DataMaskPortNode>();
		// Create nodes for input and variable ports and imaginary nodes for
		// output ports.
		for (DataPort port : dataMaskUnit.getMaskingPorts()) {

			if (port.getDataMaskPortType() == DataMaskPortType.INPUT
					|| port.getDataMaskPortType() == DataMaskPortType.VARIABLE) {

				DataMaskPortNode portNode = new DataMaskPortNode(port, false);
				portNodes.add(portNode);
				map.put(port.getUniqueName(), portNode);
			} else if (port.getDataMaskPortType() == DataMaskPortType.OUTPUT) {

				DataMaskPortNode portNode = new DataMaskPortNode(port, true);
				portNodes.add(portNode);
				map.put(port.getUniqueName(), portNode);
			}
		}

		updateParentNodes(map);
		updateAllDependentNodes();
		System.out.println(getGraphVizRepresentation());
		arrangePortNodes();
		printPortNodesOrder();

		// Fill the bucket with the arranged nodes
		dataMaskUnit.setRuleGraphReference(this);
		for (DataMaskPortNode portNode : portNodes)
			bucket.addDataMaskNodeToBucket(portNode);
		System.out.println(bucket.getGraphVizRepresentation());
		System.out.println("");
	}

	private void updateParentNodes(Map<String, DataMaskPortNode> map) {
		for (DataMaskPortNode portNode : map.values()) {
			if (portNode.port.getDataMaskPortType() == DataMaskPortType.INPUT)
				continue;
			if (portNode.port.getDataMaskPortType() == DataMaskPortType.VARIABLE) {

				// A variable port with no mapped input is attached to the input chosen by
				// getFirstInputNode. That name is written into the port's own mappedInputPorts
				// list.
				if (portNode.port.mappedInputPorts.size() == 0) {
					portNode.port.mappedInputPorts.add(getFirstInputNode(map)
							.getPort().getUniqueName());
				}
			}
			for (String inputPortName : portNode.port.mappedInputPorts) {
				portNode.parentNodes.add(map.get(inputPortName));
			}

			for (DataPort inputPort : portNode.port.getAdditionalPorts()) {
				portNode.parentNodes.add(map.get(inputPort.getUniqueName()));
			}
		}
	}

	/**
	 * Returns whichever INPUT node the HashMap yields first, so the choice follows hash order, not
	 * port order. Returns null when the map holds no input node.
	 */
	private static DataMaskPortNode getFirstInputNode(
			Map<String, DataMaskPortNode> map) {

		for (DataMaskPortNode portNode : map.values()) {
			if (portNode.port.getDataMaskPortType() == DataMaskPortType.INPUT)
				return portNode;
		}
		return null;
	}

	private void updateAllDependentNodes() {

		for (DataMaskPortNode portNode : portNodes) {
			for (DataMaskPortNode parentNode : portNode.parentNodes) {
				parentNode.allDependentNodes.add(portNode);
			}
		}

		// Leaves are nodes with no dependents, and the upward walk from each leaf folds a child's
		// dependents into its ancestors. Example: with A the parent of B and B the parent of C,
		// the first pass gives A {B} and B {C}. The walk from C then adds B's {C} to A, giving A
		// {B, C}.
		for (DataMaskPortNode portNode : portNodes)
			if (portNode.allDependentNodes.size() == 0)
				updateAllDepndentNodesFor(portNode);

	}

	/**
	 * The recursion follows parent links and stops at nodes without parents, so it ends only if
	 * those links form no cycle.
	 */
	private Set<DataMaskPortNode> updateAllDepndentNodesFor(
			DataMaskPortNode portNode) {

		for (DataMaskPortNode parentNode : portNode.parentNodes) {
			parentNode.allDependentNodes.addAll(portNode.allDependentNodes);
			updateAllDepndentNodesFor(parentNode);
		}

		return null;
	}

	private void arrangePortNodes() {

		HashMap<String, DataMaskPortNode> map = new HashMap<String, DataMaskPortNode>();

		List<String> nodes = new ArrayList<String>();

		// The count is padded to width 5 so text order matches numeric order. Example: "    3_x"
		// sorts before "   12_y", and reversing puts the 12-dependent node first. Ties fall to
		// unique name in descending order, and nodes sharing a unique name share one key.
		for (DataMaskPortNode portNode : portNodes) {
			String s = String.format("%5d", portNode.allDependentNodes.size())
					+ "_" + portNode.port.getUniqueName();
			map.put(s, portNode);
			nodes.add(s);
		}

		Collections.sort(nodes);
		Collections.reverse(nodes);

		portNodes.clear();
		for (String s : nodes) {
			portNodes.add(map.get(s));
		}
	}

	private void printPortNodesOrder() {
		System.out.print(" | ");
		for (DataMaskPortNode portNode : portNodes) {
			System.out
					.print(portNode.port.getUniqueName() + " | ");
		}
		System.out.println();
	}

	/**
	 * Draws each node as a rectangle labelled with its name and dependent count, plus one edge
	 * from each node to each of its parents.
	 */
	public String getGraphVizRepresentation() {
		StringBuffer gvBuffer = new StringBuffer();
		gvBuffer.append(GraphVizualization.getHeader());

		for (DataMaskPortNode node : portNodes) {
			gvBuffer.append(GraphVizualization.getNode(node.port
					.getUniqueName(), node.port.getUniqueName() + "("
					+ node.allDependentNodes.size() + ")", "RECTANGLE"));
		}

		for (DataMaskPortNode node : portNodes) {
			for (DataMaskPortNode parentNode : node.parentNodes) {
				gvBuffer.append(GraphVizualization.getEdge(node.port
						.getUniqueName(), parentNode.port.getUniqueName(),
						null, null));
			}
		}

		gvBuffer.append(GraphVizualization.getFooter());
		return gvBuffer.toString();
	}

	public List<DataMaskPortNode> getPortNodes() {
		return portNodes;
	}

	public DataMaskBucket getBucket() {
		return bucket;
	}
}
