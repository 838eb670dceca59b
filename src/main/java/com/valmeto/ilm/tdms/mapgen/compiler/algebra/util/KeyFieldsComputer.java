package com.valmeto.ilm.tdms.mapgen.compiler.algebra.util;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DistinctOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ProjectOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceField;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility that computes fields that serve as primary keys for each
 * operator. If any field does not have a primary key, the method returns
 * <code>null</code>.
 * </p>
 * This computation operates on an operator (and all operators in the tree)
 * and is hence quite expensive. Hence, this computation should be used
 * sparingly.
 */

public class KeyFieldsComputer {
    /**
     * Holds only the operators on the current recursion path, since each is removed in finally. It
     * detects cycles, not repeat visits, so a shared subtree is recomputed every time it is
     * reached.
     */
    private final Set<Operator> visitSet;

    private KeyFieldsComputer() {
        visitSet = new HashSet<Operator>();
    }

    /**
     * Adds the output key field names of op to result and returns whether they could be
     * determined. On false, result may already hold partial entries, for example from a JOIN.
     */
    private boolean computeKeyFields(Operator op, Set<String> result)
            throws SystemException {
        // Meeting an operator already on the current path means a cycle, which is answered as
        // undetermined.
        if (visitSet.contains(op)) {
            // Result is undetermined
            return false;
        }
        visitSet.add(op);

        try {
            switch (op.getOpcode()) {
                // A source with no key fields still returns true, with nothing added.
                case SOURCE:
                    SourceOperator sOp = (SourceOperator) op;
                    for (SourceField f : sOp.getSource().getFields())
                        if (f.getKey())
                            result.add(f.getName());
                    break;

                // Nothing is added here, so a sequence returns true with no key fields.
                case SEQUENCE:
                    // Declare all fields of sequence to be key
                    // This might blow up the downstream if it assumes
                    // that the keyfields are a small number of fields
                    // Well, not much I can do about this.
                    break;

                // Input keys are carried through under their projected names. For example, input
                // key ID bound as CUST_ID gives {CUST_ID}. Keys the projection drops are simply
                // absent, and the result is still true.
                case PROJECT:
                    Set<String> inKeys = new HashSet<String>();
                    if (computeKeyFields(op.
                            getChildren().get(0).getEquivalenceClass(),
                            inKeys)) {
                        for (FieldBinding fb : ((ProjectOperator) op).getFields()) {
                            final Expression e = fb.getValues()[0];
                            // The assert runs only with assertions enabled. Otherwise a
                            // non-field-access value fails at the cast.
                            assert e.getExpcode() == Expcode.FIELD_ACCESS;
                            final FieldAccessExpression fae = (FieldAccessExpression) e;
                            if (inKeys.contains(fae.getFieldName()))
                                // Input key maps to output key
                                result.add(fb.getName());
                        }
                    } else
                        return false;
                    break;

                // The left child's keys (child 0) go into result first. Inner, semi and anti-semi
                // joins return true with exactly those names.
                case JOIN:
                    final JoinOperator jOp = (JoinOperator) op;
                    final Set<String> joinInputFields = new HashSet<String>();
                    if (computeKeyFields(jOp.
                            getChildren().get(0).getEquivalenceClass(),
                            joinInputFields)) {
                        result.addAll(joinInputFields);
                        switch (jOp.getJoinType()) {
                            case INNER:
                            case SEMI:
                            case ANTI_SEMI:
                                // Found the key. Return whether the join condition (eq),
                                // pykeys.
                                return true;

                            // Every other join type ends in false, whatever the mapping below
                            // adds. The top-level call then yields null, or the equivalence class
                            // tries its next operator.
                            default:
                                // TODO: Find out if the join conditions involve equality
                                // conditions over all primary key of
                                // LHS/outer-side
                                joinInputFields.clear();
                                if (computeKeyFields(
                                        jOp.getChildren().get(0).
                                                getEquivalenceClass(), joinInputFields)) {
                                    // Input keys, output keys..we need a
                                    // mapping function here from the function
                                    //
                                    final List<FieldBinding> jOpOutput = OutputFieldsComputer.computeOutputFields(jOp);

                                    for (FieldBinding fb : jOpOutput) {
                                        // Right now, we expect the field binding to be from the
                                        // fields
                                        // on the left side.

                                        final Expression e = fb.getValues()[0];
                                        if (e.getExpcode() == Expcode.FIELD_ACCESS) {
                                            final FieldAccessExpression fae = (FieldAccessExpression) e;
                                            // Only bindings with child index 1 are mapped.
                                            // Removing the name stops one input key from being
                                            // mapped to a second output name.
                                            if (fae.getChildIndex() == 1 &&
                                                    joinInputFields.contains(fae.getFieldName())) {
                                                joinInputFields.remove(fae.getFieldName());
                                                result.add(fb.getName());
                                            }
                                        }
                                    }
                                }
                                return false;
                        }
                    }
                    return false;

                // Filter, limit and sort pass the child's keys through unchanged under the same
                // names.
                case FILTER:
                case LIMIT:
                case SORT:
                    if (computeKeyFields(op.
                            getChildren().get(0).getEquivalenceClass(), result))
                        return true;
                    else
                        return false;

                // Keeps only distinct key fields that were keys of the input, renamed to their
                // binding names. Returns true even when none match.
                case DISTINCT:
                    // Select primary keys as fields used for distinct operation
                    inKeys = new HashSet<String>();
                    if (computeKeyFields(op.
                            getChildren().get(0).getEquivalenceClass(),
                            inKeys)) {
                        for (FieldBinding fb : ((DistinctOperator) op).getKeyFields()) {
                            final Expression e = fb.getValues()[0];
                            assert e.getExpcode() == Expcode.FIELD_ACCESS;
                            final FieldAccessExpression fae = (FieldAccessExpression) e;
                            if (inKeys.contains(fae.getFieldName()))
                                result.add(fb.getName());
                        }
                        return true;
                    } else
                        return false;

                // Only the first input of a set operation supplies the keys.
                case SETOP:
                    if (computeKeyFields(op.
                            getChildren().get(0).getEquivalenceClass(),
                            result))
                        return true;
                    else {
                        return false;
                    }
                // Any opcode not listed above is rejected with IllegalStateException.
                default:
                    throw new IllegalStateException("Unknown opcode " + op.getOpcode());
            }

        } finally {
            // Runs on every return and exception, so the path set always shrinks back on the way
            // out.
            visitSet.remove(op);
        }

        return true;
    }

    /**
     * Tries operators in order and stops at the first one that succeeds. Entries added by earlier
     * failed attempts stay in result.
     */
    private boolean computeKeyFields(EquivalenceClass ec, Set<String> result) throws SystemException {
        for (Operator op : ec.getOperators())
            if (computeKeyFields(op, result))
                return true;

        return false;
    }

    /**
     * This method computes fields that serve as primary keys for each
     * operator. If any field does not have a primary key, the method returns
     * <code>null</code>.
     * </p>
     * This computation operates on an operator (and all operators in the tree)
     * and is hence quite expensive. Hence, this computation should be used
     * sparingly.
     *
     * @param op the operator to analyse
     * @return the key field names, or <code>null</code> if they cannot be determined
     */
    public static Set<String> computeKeyFields(Operator op)
            throws SystemException {
        // A fresh instance per call gives an empty path set, with no state shared between calls.
        final KeyFieldsComputer c = new KeyFieldsComputer();
        final Set<String> result = new HashSet<String>();
        return c.computeKeyFields(op, result) ? result : null;
    }

    /**
     * Returns the key field names of the first operator in the class whose keys can be determined,
     * or null if none can.
     */
    public static Set<String> computeOutputFields(EquivalenceClass ec) throws SystemException {
        final KeyFieldsComputer c = new KeyFieldsComputer();
        final Set<String> result = new HashSet<String>();
        return c.computeKeyFields(ec, result) ? result : null;
    }
}
