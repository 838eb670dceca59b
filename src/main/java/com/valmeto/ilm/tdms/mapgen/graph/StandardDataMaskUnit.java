/*
 * Marks a data mask unit as the STANDARD kind, adding no state.
 */
package com.valmeto.ilm.tdms.mapgen.graph;

public class StandardDataMaskUnit extends DataMaskUnit {

	public StandardDataMaskUnit() {
		this.unitType = DataMaskUnit.Type.STANDARD;
	}

}
