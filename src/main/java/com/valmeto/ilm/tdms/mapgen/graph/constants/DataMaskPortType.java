/*
 * Lists the five port kinds; each variable data port uses VARIABLE.
 */
package com.valmeto.ilm.tdms.mapgen.graph.constants;

public enum DataMaskPortType {
	INPUT,
	OUTPUT,
	VARIABLE,
	INPUT_OUTPUT,
	SIMPLE;
}
