/*
 * Builds text fragments of the Graphviz DOT language: the header opens a digraph named graphname,
 * node and edge strings go in between, and the footer closes the brace.
 */
package com.valmeto.ilm.tdms.mapgen.graph.impl;

public class GraphVizualization {
	public static final String CIRCLE = "CIRCLE";
	public static final String RECTANGLE = "RECTANGLE";
	public static final String OCTAGON = "OCTAGON";

	public static String getHeader() {
		return "digraph graphname { ";
	}

	public static String getFooter() {
		return "}";
	}

	/**
	 * Each attribute gets its own bracket list, and dir=back draws the arrow from node2 toward
	 * node1. For example, getEdge("a","b","x",null) gives a->b[label="x"][dir=back];
	 */
	public static String getEdge(final String node1, final String node2, final String label, final String color) {
		return node1 + "->" + node2
				+ (label != null ? ("[label=\"" + label + "\"]") : "")
				+ "[dir=back]"
				+ (color != null ? ("[color=" + color + "]") : "")
				+ ";";
	}

	public static String getNode(final String nodeIdentifier, final String shape) {
		return getNode(nodeIdentifier, null, shape);
	}

	/**
	 * A null or unrecognised shape falls back to the default node with only a label. A rectangle
	 * is drawn as a 4-sided polygon and an octagon as an 8-sided one, with skew and distortion set
	 * to zero.
	 */
	public static String getNode(final String nodeIdentifier, final String label, final String shape) {
		if ((shape == null) || shape.equalsIgnoreCase(CIRCLE)) {
			return getNode(nodeIdentifier, label, null, null, null, null);
		} else if (shape.equalsIgnoreCase(RECTANGLE)) {
			return getNode(nodeIdentifier, label, "polygon", "4", "0", "0");
		} else if (shape.equalsIgnoreCase(OCTAGON)) {
			return getNode(nodeIdentifier, label, "polygon", "8", "0", "0");
		}
		return getNode(nodeIdentifier, label, null, null, null, null);
	}

	/**
	 * Only non-null attributes are written: node "n" with label "L" as a rectangle gives n[
	 * label="L" shape=polygon sides="4" skew="0" distortion="0"];
	 */
	private static String getNode(final String nodeIdentifier,
			final String label,
			final String shape,
			final String sides,
			final String skew,
			final String distortion) {
		return nodeIdentifier
				+ "["
				+ (label != null ? (" label=\"" + label + "\"") : "")
				+ (shape != null ? " shape=" + shape : "")
				+ (sides != null ? (" sides=\"" + sides + "\"") : "")
				+ (skew != null ? (" skew=\"" + skew + "\"") : "")
				+ (distortion != null ? (" distortion=\"" + distortion + "\"") : "")
				+ "];";
	}
}
