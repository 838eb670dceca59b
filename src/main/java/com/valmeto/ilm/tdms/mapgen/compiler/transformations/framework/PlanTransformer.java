/*
 * Runs the registered transformations over an equivalence-class graph until a pass adds nothing
 * new. Each pass walks the classes depth first and offers each operator to each transformation in
 * list order. It checks every produced operator against a shared memo: new ones join the visited
 * class, and a duplicate held by another class queues both classes for merging. Queued merges are
 * applied at the start of the next pass, and the memo is then rebuilt.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.transformations.framework;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.Memo;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.EquivalenceClassCallback;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.EquivalenceClassDFSWalker;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanTransformer {

    private final List<PlanTransformation> transformations = new ArrayList<PlanTransformation>();

    public List<PlanTransformation> getTransformations() {
        return transformations;
    }

    public void apply(PlanGraph graph) throws SystemException {

        // One-element array so the anonymous callback can set the flag; starting true forces the
        // first pass.
        final boolean[] changed = {
            true
        };
        // Groups of classes found equal during a pass, with each member mapped to its group's
        // shared set.
        final Map<EquivalenceClass, Set<EquivalenceClass>> unificationMap = new LinkedHashMap<EquivalenceClass, Set<EquivalenceClass>>();

        Memo memo = null;

        while (changed[0]) {
            // The memo is built on the first pass and rebuilt only after merges, because merging
            // moves operators between classes and can expose further duplicates.
            if (memo == null || !unificationMap.isEmpty()) {
                if (!unificationMap.isEmpty()) {
                    applyUnification(graph, unificationMap);
                }
                memo = buildMemo(graph);
            }
            changed[0] = false;

            final Memo m = memo;

            EquivalenceClassDFSWalker.walk(graph, new EquivalenceClassCallback() {

                @Override
                public void visit(EquivalenceClass eqc) throws SystemException {
                    List<Operator> ops = eqc.getOperators();

                    // Size is re-read on each step instead of using an iterator, so operators
                    // appended to this class below are also offered to the transformations in this
                    // visit.
                    for (int i = 0; i < ops.size(); i++) {
                        Operator op = ops.get(i);

                        for (PlanTransformation t : transformations) {
                            // A null result means the transformation does not apply to op.
                            List<Operator> newOps = t.apply(graph, op, m);
                            if (newOps != null) {
                                for (Operator newOp : newOps) {
                                    Pair<Boolean, Operator> memoizedOp = m.insertIfNotPresent(newOp);
                                    // A newly memoized operator joins this class, which counts as
                                    // a change and forces another pass.
                                    if (memoizedOp.first) {
                                        eqc.getOperators().add(newOp);
                                        newOp.setEquivalenceClass(eqc);
                                        changed[0] = true;
                                    } else {
                                        EquivalenceClass memoizedEqc = memoizedOp.second.getEquivalenceClass();
                                        // An equal operator already in this class needs nothing.
                                        // One in another class means both classes compute the same
                                        // thing, so they are queued for merging.
                                        if (memoizedEqc != eqc) {
                                            unify(unificationMap, memoizedEqc, eqc);
                                            changed[0] = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Merges the groups holding eqc1 and eqc2, starting a singleton group for a class not yet
     * present. Every member is pointed at one new set; for example, with A and B grouped, unify(B,
     * C) maps A, B and C to {A, B, C}.
     */
    private static void unify(Map<EquivalenceClass, Set<EquivalenceClass>> unificationMap, EquivalenceClass eqc1, EquivalenceClass eqc2) {
        Set<EquivalenceClass> s1 = unificationMap.get(eqc1);
        Set<EquivalenceClass> s2 = unificationMap.get(eqc2);
        if (s1 == null) {
            s1 = new LinkedHashSet<EquivalenceClass>();
            s1.add(eqc1);
        }
        if (s2 == null) {
            s2 = new LinkedHashSet<EquivalenceClass>();
            s2.add(eqc2);
        }
        LinkedHashSet<EquivalenceClass> uSet = new LinkedHashSet<EquivalenceClass>();
        uSet.addAll(s1);
        uSet.addAll(s2);
        for (EquivalenceClass c : uSet) {
            unificationMap.put(c, uSet);
        }
    }

    /**
     * Takes any remaining group and keeps its first member, in insertion order, as the target. It
     * moves every other member's operators and back references onto that target. All members share
     * one set, so removing each member drops the whole group and the loop ends.
     */
    private static void applyUnification(PlanGraph graph, Map<EquivalenceClass, Set<EquivalenceClass>> unificationMap) {
        while (!unificationMap.isEmpty()) {
            Set<EquivalenceClass> set = unificationMap.values().iterator().next();
            EquivalenceClass target = null;
            for (EquivalenceClass c : set) {
                if (target != null) {
                    for (Operator op : c.getOperators()) {
                        target.getOperators().add(op);
                        op.setEquivalenceClass(target);
                    }
                    for (EquivalenceClassReference r : c.getBackReferences()) {
                        r.setEquivalenceClass(target);
                        target.getBackReferences().add(r);
                    }
                } else {
                    target = c;
                }
                unificationMap.remove(c);
            }
        }
    }

    /**
     * Re-inserts every operator into a fresh memo. Any clash with an operator in a different class
     * merges those classes and restarts the build, which returns only after a walk finds no such
     * clash.
     */
    private static Memo buildMemo(PlanGraph graph) throws SystemException {
        while (true) {
            final Memo memo = new Memo();
            final Map<EquivalenceClass, Set<EquivalenceClass>> unificationMap = new LinkedHashMap<EquivalenceClass, Set<EquivalenceClass>>();
            EquivalenceClassDFSWalker.walk(graph, new EquivalenceClassCallback() {

                @Override
                public void visit(EquivalenceClass eqc) {
                    for (Operator op : eqc.getOperators()) {
                        Pair<Boolean, Operator> memoizedOp = memo.insertIfNotPresent(op);
                        if (!memoizedOp.first) {
                            EquivalenceClass memoizedEqc = memoizedOp.second.getEquivalenceClass();
                            if (memoizedEqc != eqc) {
                                unify(unificationMap, memoizedEqc, eqc);
                            }
                        }
                    }
                }
            });

            if (unificationMap.isEmpty()) {
                return memo;
            } else {
                applyUnification(graph, unificationMap);
            }
        }
    }

}
