package com.valmeto.ilm.tdms.mapgen.compiler.algebra.cost;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SetOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.pushdown.Pushability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Class MappingMinimumCostEvaluator. Evaluates the minimum cost of mapping
 * PlnaGrpah & then prunes the PlanGraph to get the plan with minimum cost.
 */

public class MappingMinimumCostEvaluator {

    private static final Map<String, Integer> opCostMap = new HashMap<String, Integer>();

    static {
        opCostMap.put(SetOperator.SetOperation.SET_UNION.name(), Integer.MAX_VALUE);
        opCostMap.put(SetOperator.SetOperation.INTERSECT.name(), Integer.MAX_VALUE);
        opCostMap.put(SetOperator.SetOperation.BAG_UNION.name(), 1);
        opCostMap.put(SetOperator.SetOperation.MINUS.name(), 1);
        opCostMap.put(Opcode.DISTINCT.name(), 5);
        opCostMap.put(JoinType.SEMI.name(), Integer.MAX_VALUE);
        opCostMap.put(JoinType.ANTI_SEMI.name(), 1);
        opCostMap.put(JoinType.FULL_OUTER.name(), 1);
        opCostMap.put(JoinType.INNER.name(), 1);
        opCostMap.put(JoinType.LEFT_OUTER.name(), 1);
        opCostMap.put(JoinType.LOOKUP_RIGHT.name(), 1);
        opCostMap.put(JoinType.RIGHT_OUTER.name(), 1);
    }

    /**
     * Returns the operator cost .
     * 
     * @param op
     *            The Operator
     * @param pMap
     *            The Pushability map
     * @return The operator cost
     */

    private static Integer getOperatorCost(Operator op, Map<Operator, Pushability> pMap) {

        // A pushed-down operator costs 1 whatever its kind, below the minimum of 2 for any
        // operator run in the mapping.
        Pushability p = pMap.get(op);

        if (p != null && p.getDatasource() != null) {
            return 1;
        }

        switch (op.getOpcode()) {

        case JOIN:
            JoinOperator jOp = (JoinOperator) op;
            // Other join types, such as SEMI and ANTI_SEMI, get MAX_VALUE so they lose to any
            // finite alternative unless pushed down.
            switch (jOp.getJoinType()) {
            case INNER:
            case LEFT_OUTER:
            case RIGHT_OUTER:
            case FULL_OUTER:
            case LOOKUP_RIGHT:
                return 2;
            default:
                return Integer.MAX_VALUE;
            }

        case SETOP:
            SetOperator sOp = (SetOperator) op;
            switch (sOp.getSetOperation()) {
            case SET_UNION:
            case INTERSECT:
            case MINUS:
                return Integer.MAX_VALUE;
            case BAG_UNION:
                return 2;
            }

        case DISTINCT:
            return 10;

        default:
            return 2;

        }
    }

    /**
     * Returns the minimum of all cost of reachable child nodes using also
     * itself as parent.
     */
    private static Integer addCost(EquivalenceClassReference ecr, Set<EquivalenceClass> visitedEqClasses,
            Map<Operator, Pushability> pMap) {

        EquivalenceClass ec = ecr.getEquivalenceClass();

        // The visited set holds only the classes on the current recursion path (see finally), so
        // null here marks a cycle, not a shared child.
        if (visitedEqClasses.contains(ec)) {
            return null;
        }

        visitedEqClasses.add(ec);

        try {
            // For each equivalence class, we need to find the minimum cost.
            for (Operator op : ec.getOperators()) {

                // Costs are cached on the operator and never reset, so a later evaluate reuses
                // them; null costs are recomputed.
                if (op.cost != null)
                    continue; // Ignore already calculated costs.

                Integer childrenCost = 0;

                if (op.getChildren() != null) {
                    for (EquivalenceClassReference cr : op.getChildren()) {

                        Integer childCost = addCost(cr, visitedEqClasses, pMap);

                        // A child on a cycle leaves the whole operator without a cost, which
                        // excludes it from the minimum below.
                        if (childCost == null) {
                            childrenCost = null;
                        }

                        if (childrenCost != null) {

                            // MAX_VALUE acts as infinity: children costing 3 and MAX_VALUE sum to
                            // MAX_VALUE instead of overflowing.
                            if (childCost != Integer.MAX_VALUE && childrenCost != Integer.MAX_VALUE) {
                                childrenCost += childCost;
                            } else {
                                childrenCost = Integer.MAX_VALUE;
                            }
                        }
                    }
                }

                if (childrenCost == null) {
                    op.cost = null;
                } else {
                    // Own cost plus children: an unpushed inner join (2) over children costing 1
                    // and 1 gives 4.
                    op.cost = getOperatorCost(op, pMap);
                    if (childrenCost.equals(Integer.MAX_VALUE))
                        op.cost = Integer.MAX_VALUE;
                    if (!op.cost.equals(Integer.MAX_VALUE)) {
                        op.cost = op.cost + childrenCost;
                    }

                }

            }

            // Stays null when every operator in the class lacks a cost.
            Integer min = null;

            // Obtain the minimum from all the cost of operators present in ec
            for (Operator op : ec.getOperators()) {

                if (op.cost != null) {

                    if (min == null) {
                        min = op.cost;
                    } else {
                        min = Math.min(min, op.cost);
                    }
                }

            }

            return min;

        } finally {
            visitedEqClasses.remove(ec);
        }
    }

    /**
     * 
     * Evaluates the minimum of all roots of pGraph after obtaining the cost for
     * each operator in the pGraph
     */

    public static void evaluate(PlanGraph pGraph, Map<Operator, Pushability> pMap) {

        Set<EquivalenceClass> visitedEqCs = new HashSet<EquivalenceClass>();

        for (EquivalenceClassReference cr : pGraph.getRoots()) {
            addCost(cr, visitedEqCs, pMap);
        }

    }

    /**
     * Prune the most optimal node ignoring other nodes not required anymore
     * based on minimum cost.
     */

    private static void prune(EquivalenceClassReference ecr, Set<EquivalenceClass> visitedEqC,
            Set<Operator> toDeletOperator, Set<Operator> usedOperator) {

        EquivalenceClass eqC = ecr.getEquivalenceClass();
        // Unlike addCost, classes stay marked, so each class is pruned once across all roots.
        if (visitedEqC.contains(eqC)) {
            return;
        }
        visitedEqC.add(eqC);

        // With <=, the last operator at the minimum wins ties. At least one operator needs a cost,
        // since minOp is dereferenced below.
        int min = Integer.MAX_VALUE;
        Operator minOp = null;
        for (Operator op : eqC.getOperators()) {
            if (op.cost != null && op.cost <= min) {
                min = op.cost;
                minOp = op;
            }
        }

        for (Operator op : new ArrayList<Operator>(eqC.getOperators())) {

            // If there are no children, then operator is a datasource operator
            // . So we should not delete them ever.
            if (op.getChildren().size() <= 0) {
                toDeletOperator.remove(op);
                usedOperator.add(op);
            }

            if (op.equals(minOp)) {
                toDeletOperator.remove(op);
                usedOperator.add(op);
            } else {

                // An operator kept on one path is never scheduled for deletion by another.
                if (!usedOperator.contains(op)) {
                    toDeletOperator.add(op);
                }
            }

            // Runs once per operator; repeated calls return at once because the child classes are
            // already visited.
            for (EquivalenceClassReference eqcr : minOp.getChildren()) {
                prune(eqcr, visitedEqC, toDeletOperator, usedOperator);
            }
        }

    }

    /**
     * Prune for minimum cost solution.
     */
    public static void pruneForMinimum(PlanGraph pGraph) {

        Set<EquivalenceClass> visitedEqC = new HashSet<EquivalenceClass>();

        // navigate through each of them
        Set<Operator> toDeleteOperators = new HashSet<Operator>();
        Set<Operator> usedOperators = new HashSet<Operator>();
        for (EquivalenceClassReference ecr : pGraph.getRoots()) {
            prune(ecr, visitedEqC, toDeleteOperators, usedOperators);
        }

        // delete all those nodes which are not required anymore as we know the
        // optimal solution.

        for (Operator unRequiredOp : toDeleteOperators) {
            // Deletion waits until traversal ends so operator lists are not changed while being
            // walked.
            unRequiredOp.getEquivalenceClass().getOperators().remove(unRequiredOp);
        }
    }

}
