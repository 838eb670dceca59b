/*
 * For an intersect set operation, offers an alternative plan: a semi join of the intersect's two
 * inputs. Its conditions equate each key field of the left input with the same-named field of the
 * right input. It returns a one-element list holding the new join, or null when the operator is
 * not an intersect or the left input has no key fields.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.transformations;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SetOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.Memo;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.KeyFieldsComputer;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.framework.AbstractPlanTransformation;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ExpandSetIntersectToSemiJoinTransformation extends AbstractPlanTransformation {

    public ExpandSetIntersectToSemiJoinTransformation(String stage) {
        super(stage);
    }

    @Override
    public List<Operator> apply(PlanGraph graph, Operator op, Memo memo)
            throws SystemException {
        if (op.getOpcode() != Opcode.SETOP)
            return null;
        
        SetOperator setOp = (SetOperator) op;
        
        // the set operation must be intersect
        if (setOp.getSetOperation() != SetOperator.SetOperation.INTERSECT)
            return null;
        
        // Input order is kept: the intersect's left input becomes the join's input 0, and a semi
        // join outputs only input 0's fields.
        JoinOperator nJoinOp = new JoinOperator(
            TransformationUtils.ecr(setOp.getChildren().get(0).getEquivalenceClass()),
            TransformationUtils.ecr(setOp.getChildren().get(1).getEquivalenceClass()));
        
        nJoinOp.setJoinType(JoinType.SEMI);
        
        // join on the key fields of the left input
        Set<String> keys = 
            KeyFieldsComputer.computeOutputFields(setOp.getChildren().get(0).getEquivalenceClass());
        // With no keys the join would have no conditions, so the rewrite is skipped and the join
        // built above is simply discarded.
        if (keys.isEmpty())
            return null;
        // Each key k adds the condition input0.k = input1.k, so the right input must expose the
        // same field names; for example, keys ID and REGION give two equality pairs.
        for (String k: keys) {
            nJoinOp.getJoinConditions().add(
                new Expression[] {
                    new FieldAccessExpression(0, k),
                    new FieldAccessExpression(1, k),
                });
        }
        
        return Collections.<Operator>singletonList(nJoinOp);
    }
}
