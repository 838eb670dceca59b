/*
 * Helpers that create and link memo structures for plan rewrites. ec wraps an operator in a new
 * equivalence class and links both ways. ecr makes a reference that registers itself in the
 * class's back references. memoizedEC reuses the class of an equal operator already in the memo.
 * isSubset checks whether one class reaches another only through filters and semi joins.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.transformations;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FilterOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.Memo;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;

import java.util.HashSet;
import java.util.Set;

public class TransformationUtils {

    /**
     * The back reference is recorded so that merging classes can later repoint this reference at
     * the surviving class.
     */
    public static EquivalenceClassReference ecr(EquivalenceClass ec) {
        EquivalenceClassReference ecr = new EquivalenceClassReference();
        ecr.setEquivalenceClass(ec);
        ec.getBackReferences().add(ecr);
        return ecr;
    }

    public static EquivalenceClass ec(Operator op) {
        EquivalenceClass ec = new EquivalenceClass();
        op.setEquivalenceClass(ec);
        ec.getOperators().add(op);
        return ec;
    }

    /**
     * When the memo already holds an equal operator, op is left without a class and the stored
     * operator's class is returned; only a newly inserted op gets a fresh class.
     */
    public static EquivalenceClass memoizedEC(Operator op, Memo memo) {
        Pair<Boolean, Operator> memoizedOp = memo.insertIfNotPresent(op);
        if (memoizedOp.first) {
            return ec(op);
        } else {
            return memoizedOp.second.getEquivalenceClass();
        }
    }
    
    /**
     * Depth-first search where a class already in visitedEQs yields false, which stops cycles. A
     * match comes from identity, from a filter whose input class is exactly ec2, or from a semi
     * join whose first child class is itself a subset. For example, a semi join over X, where X
     * holds a filter on ec2, gives true.
     */
    private static boolean isSubset(EquivalenceClass ec1, EquivalenceClass ec2, Set<EquivalenceClass> visitedEQs) {
        if (visitedEQs.contains(ec1)) {
            return false;
        } else {
            visitedEQs.add(ec1);
        }
        if (ec1 == ec2) {
            return true;
        }
        for (Operator op : ec1.getOperators()) {
            if (op.getOpcode() == Opcode.JOIN) {
                JoinOperator jOp = (JoinOperator) op;
                if (jOp.getJoinType() == JoinType.SEMI) {
                    if (isSubset(jOp.getChildren().get(0).getEquivalenceClass(), ec2, visitedEQs)) {
                        return true;
                    }
                }
            } else if (op.getOpcode() == Opcode.FILTER) {
                FilterOperator fOp = (FilterOperator) op;
                if (fOp.getChildren().get(0).getEquivalenceClass() == ec2) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSubset(EquivalenceClass ec1, EquivalenceClass ec2) {
        Set<EquivalenceClass> visitedEQs = new HashSet<EquivalenceClass>();
        return isSubset(ec1, ec2, visitedEQs);
    }

}
