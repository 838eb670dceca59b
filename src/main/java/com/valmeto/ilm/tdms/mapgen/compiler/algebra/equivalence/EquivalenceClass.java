/*
 * Groups equivalent operators with the references that point back at the group. Both lists start
 * empty, and the getters hand out the live lists, so callers add to them directly.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;

import java.util.ArrayList;
import java.util.List;

public class EquivalenceClass {
    private final List<EquivalenceClassReference> backReferences;
    private final List<Operator> operators;

    public EquivalenceClass() {
        this.backReferences = new ArrayList<>();
        this.operators = new ArrayList<>();
    }

    public List<EquivalenceClassReference> getBackReferences() {
        return backReferences;
    }

    public List<Operator> getOperators() {
        return operators;
    }
}
