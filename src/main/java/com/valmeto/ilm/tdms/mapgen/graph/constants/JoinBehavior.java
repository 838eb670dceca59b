package com.valmeto.ilm.tdms.mapgen.graph.constants;

/**
 * How the rows of an advanced data mask unit join.
 */
public enum JoinBehavior {
	MANY_TO_MANY
}
