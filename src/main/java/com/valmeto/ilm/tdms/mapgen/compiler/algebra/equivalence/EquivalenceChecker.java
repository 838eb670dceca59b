/*
 * Decides whether two algebra operators compute the same result, so that duplicate operators can
 * be found and shared. Two operators match when they already share an equivalence class. Otherwise
 * they must have the same opcode, their children must sit pairwise in identical classes, and their
 * own parameters must be equal. Children are compared only by class identity, so they must be
 * placed in classes before their parents are checked. Memo uses this method as the equality of its
 * map keys.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DistinctOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FilterOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.GroupbyOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.LimitOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ProjectOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SetOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SortOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceOperator;

import java.util.List;

public class EquivalenceChecker {
    public static boolean isEquivalent(Operator op1, Operator op2) {
        // Operators already in the same class object are equivalent without any further work.
        if (op1.getEquivalenceClass() == op2.getEquivalenceClass()) {
            return true;
        }

        if (op1 == op2) {
            return true;
        }

        // Opcode and child count must agree first; this is what lets the switch below cast both
        // operators to the same type.
        if (op1.getOpcode() != op2.getOpcode()) {
            return false;
        }

        if (op1.getChildren().size() != op2.getChildren().size()) {
            return false;
        }

        int nChildren = op1.getChildren().size();
        // Children are compared by position, so a join over classes (A, B) does not match one over
        // (B, A).
        for (int i = 0; i < nChildren; i++) {
            EquivalenceClass op1Child = op1.getChildren().get(i).getEquivalenceClass();
            EquivalenceClass op2Child = op2.getChildren().get(i).getEquivalenceClass();
            if (op1Child != op2Child) {
                return false;
            }
        }

        // Only the operator's own parameters remain to be compared, and each case decides from
        // those alone.
        switch (op1.getOpcode()) {
            case SOURCE:
                SourceOperator s1 = (SourceOperator) op1;
                SourceOperator s2 = (SourceOperator) op2;
                // The null-tolerant helper lets two sources that both leave a field, such as the
                // where clause, null still match.
                if (equals(s1.getSourceName(), s2.getSourceName())
                        && equals(s1.getSource().getName(), s2.getSource().getName())
                        && equals(s1.getOwnerName(), s2.getOwnerName())
                        && equals(s1.getConnectionName(), s2.getConnectionName())
                        && equals(s1.getFlatfileSourceDir(), s2.getFlatfileSourceDir())
                        && equals(s1.getFlatfileSourceName(), s2.getFlatfileSourceName())
                        && equals(s1.getDSQWhereClause(), s2.getDSQWhereClause())) {
                    return true;
                } else {
                    return false;
                }

            case JOIN:
                JoinOperator j1 = (JoinOperator) op1;
                JoinOperator j2 = (JoinOperator) op2;

                // Conditions are compared in list order, each as a two-element array, so a
                // condition with its sides swapped does not match.
                if (!j1.getJoinType().equals(j2.getJoinType())) {
                    return false;
                }

                List<Expression[]> jc1 = j1.getJoinConditions();
                List<Expression[]> jc2 = j2.getJoinConditions();
                if (jc1.size() != jc2.size()) {
                    return false;
                }

                for (int i = 0; i < jc1.size(); i++) {
                    Expression[] jce1 = jc1.get(i);
                    Expression[] jce2 = jc2.get(i);
                    if (!jce1[0].equals(jce2[0]) || !jce1[1].equals(jce2[1])) {
                        return false;
                    }
                }

                return true;

            case FILTER:
                FilterOperator f1 = (FilterOperator) op1;
                FilterOperator f2 = (FilterOperator) op2;

                return isEquivalent(f1.getCondition(), f2.getCondition());

            case PROJECT:
                ProjectOperator p1 = (ProjectOperator) op1;
                ProjectOperator p2 = (ProjectOperator) op2;
                // Fields are compared with their collection's own equals, and no reordering is
                // tried.
                return p1.getFields().equals(p2.getFields());

            case GROUPBY:
                GroupbyOperator g1 = (GroupbyOperator) op1;
                GroupbyOperator g2 = (GroupbyOperator) op2;
                return g1.getGroupbyColumns().equals(g2.getGroupbyColumns());

            case SETOP:
                SetOperator setop1 = (SetOperator) op1;
                SetOperator setop2 = (SetOperator) op2;
                return equals(setop1.getSetOperation(), setop2.getSetOperation());

            case LIMIT:
                LimitOperator l1 = (LimitOperator) op1;
                LimitOperator l2 = (LimitOperator) op2;

                if (l1.getMode() == l2.getMode()
                        && l1.getValue().equals(l2.getValue())) {
                    return true;
                } else {
                    return false;
                }

            case SORT:
                SortOperator sort1 = (SortOperator) op1;
                SortOperator sort2 = (SortOperator) op2;
                return sort1.getSortExpressions().equals(sort2.getSortExpressions());

            case DISTINCT:
                DistinctOperator d1 = (DistinctOperator) op1;
                DistinctOperator d2 = (DistinctOperator) op2;

                List<FieldBinding> k1 = d1.getKeyFields();
                List<FieldBinding> k2 = d2.getKeyFields();

                if (k1.size() != k2.size()) {
                    return false;
                }

                // Key fields are compared in order, one element at a time, with
                // FieldBinding.equals.
                for (int i = 0; i < k1.size(); i++) {
                    FieldBinding fb1 = k1.get(i);
                    FieldBinding fb2 = k2.get(i);
                    if (! fb1.equals(fb2)) {
                        return false;
                    }
                }

                return true;

            default:
                // An opcode with no case here throws instead of returning a guess, so each new
                // operator kind needs its own case.
                throw new IllegalStateException("Unknown operator type: " + op1.getOpcode());
        }
    }

    /**
     * Two nulls are equal, and a null never equals a non-null; otherwise the first argument's
     * equals decides.
     */
    private static boolean equals(Object o1, Object o2) {
        if (o1 == null) {
            if (o2 == null) {
                return true;
            } else {
                return false;
            }
        } else {
            return o1.equals(o2);
        }
    }

    /**
     * Expression equivalence is exactly Expression.equals, and no rewriting is attempted.
     */
    public static boolean isEquivalent(Expression e1, Expression e2) {
        return e1.equals(e2);
    }
}
