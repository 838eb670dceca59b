/*
 * Three criteria kinds, with no name lookup method of their own.
 */
package com.valmeto.ilm.tdms.mapgen.graph.constants;

public enum CriteriaTypeEnum {
	PERCENT, EVERY_KTH_ROW, EXACT_K_ROWS;
}
