/*
 * Holds two string marks whose values equal their own constant names.
 */
package com.valmeto.ilm.tdms.mapgen.graph.constants;

public class GraphConstants {
	public static final String EDGE_MARK_FOR_MINOR =
			"EDGE_MARK_FOR_MINOR";

	public static final String EDGE_MARK_FOR_DELETE =
			"EDGE_MARK_FOR_DELETE";
}
