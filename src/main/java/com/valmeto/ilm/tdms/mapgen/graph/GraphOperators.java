/*
 * Operators that join the two sides of an equivalence criteria expression.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

public enum GraphOperators {

	FILTER, SEMI_JOIN;
	
}
