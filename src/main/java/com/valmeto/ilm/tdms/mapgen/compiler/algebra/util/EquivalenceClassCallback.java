package com.valmeto.ilm.tdms.mapgen.compiler.algebra.util;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

/**
 * Interface for callback from the {@link EquivalenceClassDFSWalker}
 */
public interface EquivalenceClassCallback {
    /**
     * Gets called with the {@link EquivalenceClass} that is being visited.
     * It will be called only once per equivalence class.
     * @param eqc the equivalence class being visited
     */
    public void visit(EquivalenceClass eqc) throws SystemException;
}
