/*
 * Declares one public method that takes an advanced data mask unit and has an empty body.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra.util;

import com.valmeto.ilm.tdms.mapgen.graph.AdvancedDataMaskUnit;

public class AdvancedDataMskUnitEvaluator {

    public void something(AdvancedDataMaskUnit dataMaskUnit) {
    }
}
