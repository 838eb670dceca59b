package com.valmeto.ilm.tdms.mapgen.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A Graph Utility for Connected Components, Subgraphs in a Set of nodes and
 * edges.
 * 
 */
public class GraphUtils {

	private static Set<String> unVisited = null;
	private static Set<String> visited = null;
	private static Map<String, ArrayList<String>> adjacencyList = null;
	private static Map<String, Integer> groupNo = null;
	private static Map<String, Integer> vertexState = null;

	/**
	 * Gives connected components of the graph represented by the given set of
	 * edges. Only vertices that appear in some edge are considered.
	 * 
	 * @param edges
	 * @return
	 */
	public static LinkedHashSet<LinkedHashSet<String>> getConnectedComponents(
			Set<Pair<String, String>> edges) {
		LinkedHashSet<LinkedHashSet<String>> groups = new LinkedHashSet<LinkedHashSet<String>>();

		groupNo = new HashMap<String, Integer>();

		unVisited = new HashSet<String>();

		adjacencyList = new HashMap<String, ArrayList<String>>();
		ArrayList<String> temp;
		for (Pair<String, String> edge : edges) {
			if ((temp = adjacencyList.get(edge.first)) == null) {
				temp = new ArrayList<String>();
				adjacencyList.put(edge.first, temp);
				unVisited.add(edge.first);
			}
			temp.add(edge.second);

			if ((temp = adjacencyList.get(edge.second)) == null) {
				temp = new ArrayList<String>();
				adjacencyList.put(edge.second, temp);
				unVisited.add(edge.second);
			}
			temp.add(edge.first);
		}

		int i = 1;
		while (unVisited.size() > 0) {
			LinkedHashSet<String> curGroup = new LinkedHashSet<String>();
			dfs(unVisited.iterator().next(), curGroup, i++);
			groups.add(curGroup);
		}

		return groups;
	}

	/**
	 * Gives connected components of the graph represented by the given set of
	 * vertices and edges. If isDirected is true, it calculates components where
	 * edges are considered directed ones. If false, components are made on the
	 * factor that edges are undirected.
	 * 
	 * @param vertices
	 * @param edges
	 * @param isDirected
	 * @return
	 */
	public static Set<HashSet<String>> getConnectedComponents(
			Set<String> vertices, Set<Pair<String, String>> edges,
			boolean isDirected) {
		Set<HashSet<String>> groups = new HashSet<HashSet<String>>();
		groupNo = new HashMap<String, Integer>();

		unVisited = new HashSet<String>(vertices);
		adjacencyList = new HashMap<String, ArrayList<String>>();

		// assigning empty lists in adjacency for nodes with no edges.
		for (String vertex : vertices) {
			adjacencyList.put(vertex, new ArrayList<String>());
		}
		for (Pair<String, String> edge : edges) {
			if (vertices.contains(edge.first) && vertices.contains(edge.second)) {
				adjacencyList.get(edge.first).add(edge.second);
				if (!isDirected) {
					adjacencyList.get(edge.second).add(edge.first);
				}
			}
		}

		int i = 1;
		while (unVisited.size() > 0) {
			HashSet<String> curGroup = new HashSet<String>();
			dfs(unVisited.iterator().next(), curGroup, i++);
			groups.add(curGroup);
		}

		return groups;
	}

	/**
	 * Gives connected components of the graph represented by the given set of
	 * vertices and edges. Considers edges to be undirected ones.
	 * 
	 * @param vertices
	 * @param edges
	 * @return
	 */
	public static Set<HashSet<String>> getConnectedComponents(
			Set<String> vertices, Set<Pair<String, String>> edges) {
		return getConnectedComponents(vertices, edges, false);
	}

	private static void dfs(String node, HashSet<String> curGroup, int groupId) {
		unVisited.remove(node);
		curGroup.add(node);
		groupNo.put(node, groupId);
		if (unVisited.isEmpty()) {
			return;
		}

		for (String nextNode : adjacencyList.get(node)) {
			if (unVisited.contains(nextNode)) {
				dfs(nextNode, curGroup, groupId);
			}
		}
	}

	/**
	 * Checks whether the given subgraph represented by given vertices and given
	 * set of edges is an connected component or not.
	 * 
	 * @param vertices
	 * @param edges
	 * @param isDirected
	 * @return
	 */
	public static Boolean checkConnectivityOfSubgraph(Set<String> vertices,
			Set<Pair<String, String>> edges, boolean isDirected) {
		unVisited = new HashSet<String>(vertices);

		adjacencyList = new HashMap<String, ArrayList<String>>();
		visited = new HashSet<String>();

		for (String vertex : vertices) {
			adjacencyList.put(vertex, new ArrayList<String>());
		}
		for (Pair<String, String> edge : edges) {
			if (vertices.contains(edge.first) && vertices.contains(edge.second)) {
				adjacencyList.get(edge.first).add(edge.second);
				if (!isDirected) {
					adjacencyList.get(edge.second).add(edge.first);
				}
			}
		}

		if (!unVisited.isEmpty()) {
			dfs(unVisited.iterator().next());
		}

		visited = new HashSet<String>(vertices);
		visited.removeAll(unVisited);

		return unVisited.isEmpty();
	}

	public static Boolean checkConnectivityOfSubgraph(Set<String> vertices,
			Set<Pair<String, String>> edges) {
		return checkConnectivityOfSubgraph(vertices, edges, false);
	}

	private static void dfs(String node) {
		unVisited.remove(node);
		if (unVisited.isEmpty()) {
			return;
		}

		for (String nextNode : adjacencyList.get(node)) {
			if (unVisited.contains(nextNode)) {
				dfs(nextNode);
			}
		}
	}

	/**
	 * Checks whether a graph represented by the given set of vertices and edges
	 * has a back edge or not. A directed graph without one is a DAG (Directed
	 * Acyclic Graph). This method can be used to check if on adding an edge to
	 * a graph, does it still remain DAG or not.
	 * 
	 * @param vertices
	 * @param edges
	 * @param isDirected
	 * @return true - if graph has a back-edge. false - if graph is completely
	 *         acyclic.
	 */
	public static Boolean checkCycle(Set<String> vertices,
			Set<Pair<String, String>> edges, boolean isDirected) {
		vertexState = new HashMap<String, Integer>();
		adjacencyList = new HashMap<String, ArrayList<String>>();

		// assigning empty lists in adjacency for nodes with no edges.
		for (String vertex : vertices) {
			adjacencyList.put(vertex, new ArrayList<String>());
			vertexState.put(vertex, 0);
		}
		for (Pair<String, String> edge : edges) {
			if (vertices.contains(edge.first) && vertices.contains(edge.second)) {
				adjacencyList.get(edge.first).add(edge.second);
				if (!isDirected) {
					adjacencyList.get(edge.second).add(edge.first);
				}
			}
		}

		for (String vertex : vertices) {
			if (vertexState.get(vertex) == 0) {
				if (hasBackEdgeFrom(vertex, null, isDirected)) {
					return true;
				}
			}
		}
		return false;
	}

	/* Graph is assumed to be undirected. */
	public static Boolean checkCycle(Set<String> vertices,
			Set<Pair<String, String>> edges) {
		return checkCycle(vertices, edges, false);
	}

	/**
	 * In an undirected graph the way back to the parent is the edge just taken, not a cycle, so it
	 * is skipped there.
	 */
	private static boolean hasBackEdgeFrom(String node, String parent, boolean isDirected) {
		vertexState.put(node, 1); // status 1 means currently being visited.
		for (String nextNode : adjacencyList.get(node)) {
			if (!isDirected && nextNode.equals(parent)) {
				continue;
			}
			if (vertexState.get(nextNode) == 0) {
				if (hasBackEdgeFrom(nextNode, node, isDirected))
					return true;
			} else if (vertexState.get(nextNode) == 1) {
				return true;
			}
		}
		vertexState.put(node, 2); // status 2 means completely visited.
		return false;
	}

	public static void main(String[] args) {
		Set<String> vertices = new HashSet<String>();
		vertices.add("a");
		vertices.add("b");
		vertices.add("c");
		vertices.add("d");
		vertices.add("e");
		vertices.add("f");
		vertices.add("g");
		vertices.add("h");

		Set<Pair<String, String>> edges = new HashSet<Pair<String, String>>();

		edges.add(new Pair<String, String>("a", "b"));
		edges.add(new Pair<String, String>("b", "c"));
		edges.add(new Pair<String, String>("d", "g"));
		edges.add(new Pair<String, String>("e", "f"));

		Set<HashSet<String>> groups = GraphUtils.getConnectedComponents(
				vertices, edges);

		for (HashSet<String> group : groups) {
			System.out.println(group);
		}
		System.out.println(groupNo);

		vertices = new HashSet<String>();
		vertices.add("a");
		vertices.add("b");
		System.out.println(GraphUtils.checkConnectivityOfSubgraph(vertices,
				edges));
		vertices.add("c");
		System.out.println(GraphUtils.checkConnectivityOfSubgraph(vertices,
				edges));

		vertices.add("d");
		System.out.println(GraphUtils.checkConnectivityOfSubgraph(vertices,
				edges));

		System.out.println(GraphUtils.checkCycle(vertices, edges, true));
		edges.add(new Pair<String, String>("c", "a"));
		System.out.println(GraphUtils.checkCycle(vertices, edges, true));
	}
}
