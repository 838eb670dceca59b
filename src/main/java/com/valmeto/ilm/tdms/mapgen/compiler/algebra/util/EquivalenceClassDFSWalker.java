package com.valmeto.ilm.tdms.mapgen.compiler.algebra.util;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Visitor pattern for {@link EquivalenceClass} graph
 */
public class EquivalenceClassDFSWalker {
    /**
     * Walks along the graph in depth first manner calling visit
     * method of the callback for every node in the graph
     * @param graph the plan graph to walk
     * @param cb the callback invoked for each equivalence class
     */
    public static void walk(PlanGraph graph, EquivalenceClassCallback cb) throws SystemException {
        Stack<EquivalenceClass> eqcStack = new Stack<EquivalenceClass>();
        Set<EquivalenceClass> visitedSet = new HashSet<EquivalenceClass>();

        // Classes are marked visited when pushed, not when popped. Each class is therefore pushed
        // at most once and visited once, even if several roots or parents share it.
        for (EquivalenceClassReference r : graph.getRoots()) {
            if (visitedSet.add(r.getEquivalenceClass())) {
                eqcStack.push(r.getEquivalenceClass());
            }
        }

        // Stack order means the last child pushed is visited first. A child always comes after the
        // parent that pushed it, but may come before its other parents.
        while (!eqcStack.isEmpty()) {
            EquivalenceClass eqc = eqcStack.pop();
            cb.visit(eqc);

            final List<Operator> ops = eqc.getOperators();
            // Children of all operators in a class are pooled into one walk.
            for (int i = 0; i < ops.size(); ++i) {
                final Operator op = ops.get(i);
                for (EquivalenceClassReference c : op.getChildren()) {
                    if (visitedSet.add(c.getEquivalenceClass())) {
                        eqcStack.push(c.getEquivalenceClass());
                    }
                }
            }
        }
    }
}
