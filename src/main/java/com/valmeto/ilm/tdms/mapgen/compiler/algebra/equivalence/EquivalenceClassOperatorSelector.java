/*
 * Computes an int selection for an equivalence class; implementations define the choice.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence;

public interface EquivalenceClassOperatorSelector {
    int getSelection(EquivalenceClass equivalenceClass);
}
