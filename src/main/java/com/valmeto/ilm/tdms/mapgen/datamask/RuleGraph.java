/*
 * Reorders a list of RuleNode objects so that each rule comes after the rules whose outputs feed
 * its inputs. translate wraps each rule in a NODE and links the nodes by matching input points to
 * output points on port name and vertex qualified name. It then gives each node a recursive rank
 * and refills the caller's list in ascending rank order.
 */
package com.valmeto.ilm.tdms.mapgen.datamask;

import com.valmeto.ilm.tdms.mapgen.graph.SourceVertex;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Facade around {@link RuleNode}, The idea behind the class is put the {@link RuleNode} and its dependency in a proper hierarchy.	
 *
 */
public class RuleGraph {
	
	private MapgenLogger logger = MapgenLogger.get(RuleGraph.class);
	public List<RuleNode> ruleNodes;
	
	public RuleGraph(){
		ruleNodes = new ArrayList<RuleNode>();
	}
	
	/**
	 * This is the class around {@link RuleNode}, which holds the {@link RuleNode} and the nodes it depends on.
	 *
	 */
	class NODE {
		RuleNode ruleNode;
		Set<NODE> inputNodes;
		/**
		 * Zero means the rank is not yet computed; getRank treats any positive value as a cached
		 * result.
		 */
		int rank = 0;
		public NODE(RuleNode ruleNode){
			inputNodes = new LinkedHashSet<NODE>();
			this.ruleNode = ruleNode; 
		}
		
		public RuleNode getRuleNode() {
			return ruleNode;
		}
		
		private int getRank(){
			return rank;
		}
		
		public void updateRank(){
			this.rank = getRank(this);
		}
		
		private int getRank(NODE node){
			if(node.rank > 0)
				return node.rank;
			// Setting the rank to 1 before recursing also ends the recursion on a cycle, because a
			// revisited node already returns a positive rank. The rank is 1 plus the ranks of all
			// inputs: A with no inputs gets 1, B fed by A gets 2, and C fed by A and B gets
			// 1+1+2=4.
			node.rank = 1;
			for(NODE cNode : node.inputNodes){
				node.rank += getRank(cNode);
			}
			return node.rank;
		}
	}
	
	public static void translate(List<RuleNode> ruleNodes){
		RuleGraph rg = new RuleGraph();		
		Map<RuleNode,NODE> ruleToNodeMap = new LinkedHashMap<RuleNode, NODE>();
		Map<Pair<String,String>,NODE> outputToRuleNodeMap = new HashMap<Pair<String,String>,NODE>();
		for (RuleNode ruleNode :  ruleNodes) {
			NODE node = rg.new NODE(ruleNode);
			ruleToNodeMap.put(ruleNode,node);
			for(Pair<String, SourceVertex> out: ruleNode.outputPoints){
				// When two rules produce the same port and vertex, the later rule in the list
				// overwrites the earlier one.
				outputToRuleNodeMap.put(new Pair<String, String>(out.first,out.second.getQualifiedName()), node);
			}
		}
		
		for (RuleNode ruleNode :  ruleNodes) {
			for(Pair<String, SourceVertex> in: ruleNode.inputPoints){
				Pair<String, String> inPair = new Pair<String, String>(in.first, in.second.getQualifiedName());
				// Skips a match back to the same rule, which would otherwise make a node its own
				// input.
				if(outputToRuleNodeMap.get(inPair) != null && !outputToRuleNodeMap.get(inPair).ruleNode.equals(ruleNode))
					ruleToNodeMap.get(ruleNode).inputNodes.add(outputToRuleNodeMap.get(inPair));
			}
		}
		
		List<NODE> nodes = new ArrayList<RuleGraph.NODE>(ruleToNodeMap.values());
		for (NODE node : nodes) {
			node.updateRank();
		}
		// Collections.sort is stable, so nodes with equal ranks keep the insertion order kept by
		// the LinkedHashMap.
		Collections.sort(nodes,new Comparator<NODE>() {
			@Override
			public int compare(NODE o1, NODE o2) {
				if(o1.rank < o2.rank)
					return -1;
				else if(o1.rank == o2.rank)
					return 0;
				else
					return 1;
			}
		});
		
		ruleNodes.clear();
		int index = 0;
		for (NODE node : nodes) {
			rg.logger.debug("\nRule Order : " + index++ + "\t Rule Rank : " + node.getRank() + "\n" + node.ruleNode.toString());
			ruleNodes.add(node.ruleNode);
		}
	}
}
