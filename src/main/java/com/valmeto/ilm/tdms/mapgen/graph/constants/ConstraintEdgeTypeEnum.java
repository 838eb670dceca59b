/*
 * Two direction values for an edge: PK_FK and FK_PK.
 */
package com.valmeto.ilm.tdms.mapgen.graph.constants;

public enum ConstraintEdgeTypeEnum {
	PK_FK, FK_PK;
}
