package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Query plan represented as a list of sources along with the equivalence class
 * they contribute data to
 */
public class Plan {

    // The roots of the plan along with the equivalence class into which they
    // contribute
    private List<Pair<Datasource, EquivalenceClassReference>> roots;

    /**
     * Constructor
     */
    public Plan() {
        // Starts empty; each root pairs a datasource with the equivalence class it feeds, and
        // roots are added through the list from getRoots.
        roots = new ArrayList<Pair<Datasource, EquivalenceClassReference>>();

    }

    /**
     * Gets the list of roots
     * 
     * @return The list of roots along with the equivalence class into which
     *         they contribute
     */
    public List<Pair<Datasource, EquivalenceClassReference>> getRoots() {
        return roots;
    }
}
