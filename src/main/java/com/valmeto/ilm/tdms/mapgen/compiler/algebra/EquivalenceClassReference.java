/*
 * Mutable holder of an EquivalenceClass, null until set; operators keep these as children, so
 * resetting it changes what every holder sees.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;

public class EquivalenceClassReference {

	private EquivalenceClass eqClass;

	public void setEquivalenceClass(EquivalenceClass eqClass) {
		this.eqClass = eqClass;
	}

	public EquivalenceClass getEquivalenceClass() {
		return eqClass;
	}

}
