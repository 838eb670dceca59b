/*
 * Deduplicates operators with a hash map whose keys compare by equivalence, so the first operator
 * stored stands for every later equivalent one. lookup returns that stored operator or null.
 * insertIfNotPresent stores the operator only when no equivalent is present.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.utils.Pair;

import java.util.HashMap;
import java.util.Map;

public class Memo {
    private final Map<OpWrapper, Operator> memo;

    public Memo() {
        this.memo = new HashMap<>();
    }

    public Operator lookup(Operator op) {
        OpWrapper w = new OpWrapper(op);
        return memo.get(w);
    }

    /**
     * Returns true with this operator when it was newly stored. Inserting a second equivalent
     * filter returns false with the first filter.
     */
    public Pair<Boolean, Operator> insertIfNotPresent(Operator op) {
        OpWrapper w = new OpWrapper(op);
        Operator oldOp = memo.get(w);
        if (oldOp == null) {
            memo.put(w, op);
            return new Pair<>(true, op);
        } else {
            return new Pair<>(false, oldOp);
        }
    }

    // Map key that compares operators by equivalence rather than identity
    private static class OpWrapper {
        private final Operator op;
        public OpWrapper(Operator op) {
            this.op = op;
        }

        @Override
        public int hashCode() {
            // Hashes only the opcode and the child classes, and leaves operator parameters to
            // equals.
            int h = op.getOpcode().hashCode();
            for (EquivalenceClassReference c : op.getChildren()) {
                h += c.getEquivalenceClass().hashCode();
            }
            return h;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof OpWrapper)) {
                return false;
            }
            OpWrapper o = (OpWrapper) other;
            // Two wrappers are equal when their operators are equivalent, not only when they hold
            // the same object.
            return EquivalenceChecker.isEquivalent(op, o.op);
        }
    }
}
