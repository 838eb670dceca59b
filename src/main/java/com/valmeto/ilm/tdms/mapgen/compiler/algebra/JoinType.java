/*
 * Join kinds a JoinOperator can carry; the chosen name is also that operator's description.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

public enum JoinType {
	INNER, LEFT_OUTER, RIGHT_OUTER, FULL_OUTER, LOOKUP_RIGHT, SEMI, ANTI_SEMI,
}
