package com.valmeto.ilm.tdms.mapgen.compiler.transformations;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SetOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.Memo;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.framework.AbstractPlanTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Distributes a join over a set operation found in one of its inputs.
 * 
 * ((A1 op A2) JOIN B)   ->  ((A1 JOIN B) op (A2 JOIN B))
 * (A JOIN (B1 op B2))   ->  ((A JOIN B1) op (A JOIN B2))
 * 
 */
public class DistributeJoinOverSetOperationTransformation extends AbstractPlanTransformation {

    public DistributeJoinOverSetOperationTransformation(String stage) {
        super(stage);
    }

    /**
     * Returns null when nothing applies. Otherwise it returns one alternative set operator for
     * each SETOP member found in either child class.
     */
    @Override
    public List<Operator> apply(PlanGraph graph, Operator op, Memo memo) {
        // check if root operator is a JOIN
        if (op.getOpcode() != Opcode.JOIN)
            return null;
        // A join whose own class is one of its children is skipped. Rewriting it would feed its
        // own class back into the new joins.
        JoinOperator jOp = (JoinOperator) op;
        
        // get left child
        EquivalenceClass lChild = 
            jOp.getChildren().get(0).getEquivalenceClass();
        
        // it should not have its self as member
        if (jOp.getEquivalenceClass() == lChild)
            return null;
        
        // get right child
        EquivalenceClass rChild = 
            jOp.getChildren().get(1).getEquivalenceClass();
        // it should not have its self as member
        if (jOp.getEquivalenceClass() == rChild)
            return null;
        
        // list to hold results
        List<Operator> result = new ArrayList<Operator>();
        
        // set operations in the left child
        for (Operator cOp: lChild.getOperators()) {
            // Every SETOP member of the left class produces its own alternative.
            if (cOp.getOpcode() == Opcode.SETOP) {
                SetOperator setOp = (SetOperator) cOp;
                // get setop children
                EquivalenceClass sOpLChild = 
                    cOp.getChildren().get(0).getEquivalenceClass();
                // it should not have setop in its membership
                if (setOp.getEquivalenceClass() == sOpLChild)
                    continue;
                // A set operator that refers to its own class is skipped for the same reason as
                // the join.
                EquivalenceClass sOpRChild = 
                    cOp.getChildren().get(1).getEquivalenceClass();
                // it should not have setop in its membership
                if (setOp.getEquivalenceClass() == sOpRChild)
                    continue;
                
                // transform
                EquivalenceClass j1EC = recreateJoin(jOp, sOpLChild, rChild, memo);
                // Both branches are joined with the same right class. The new join keeps the left
                // position, so condition indices stay valid.
                EquivalenceClass j2EC = recreateJoin(jOp, sOpRChild, rChild, memo);
                result.add(recreateSetOp(setOp, j1EC, j2EC));
            }
        }
        
        // similarly, check for other child
        for (Operator cOp: rChild.getOperators()) {
            if (cOp.getOpcode() == Opcode.SETOP) {
                SetOperator setOp = (SetOperator) cOp;
                EquivalenceClass sOpLChild = 
                    cOp.getChildren().get(0).getEquivalenceClass();
                // it should not have setop in its membership
                if (setOp.getEquivalenceClass() == sOpLChild)
                    continue;
                EquivalenceClass sOpRChild = 
                    cOp.getChildren().get(1).getEquivalenceClass();
                // it should not have setop in its membership
                if (setOp.getEquivalenceClass() == sOpRChild)
                    continue;
                
                // transform
                EquivalenceClass j1EC = recreateJoin(jOp, lChild, sOpLChild, memo);
                // The set operation is on the right here, so each branch takes the right position
                // and the left class stays at input 0.
                EquivalenceClass j2EC = recreateJoin(jOp, lChild, sOpRChild, memo);
                result.add(recreateSetOp(setOp, j1EC, j2EC));
            }
        }
        
        // Callers get null rather than an empty list when no set operation was found.
        return result.isEmpty() ? null : result;
    }

    /**
     * Only the kind of set operation is carried over. The children become the two new join
     * classes.
     */
    private Operator recreateSetOp(SetOperator setOp, EquivalenceClass ec1,
            EquivalenceClass ec2) {
        
        SetOperator nSetOp = new SetOperator(
            TransformationUtils.ecr(ec1), 
            TransformationUtils.ecr(ec2));
        nSetOp.setSetOperation(setOp.getSetOperation());
        return nSetOp;
    }
    
    private EquivalenceClass recreateJoin(
            JoinOperator jOp, 
            EquivalenceClass lChild, 
            EquivalenceClass rChild,
            Memo memo) {
        
        // Copies the join type and every condition pair, calling copy() on each expression. The
        // new join therefore does not hold the original's expression objects.
        JoinOperator nJOp = new JoinOperator(
                TransformationUtils.ecr(lChild), 
                TransformationUtils.ecr(rChild));
        
        nJOp.setJoinType(jOp.getJoinType());
        List<Expression[]> nConds = nJOp.getJoinConditions();
        for (Expression[] c: jOp.getJoinConditions()) {
            nConds.add(new Expression[] { c[0].copy(), c[1].copy() });
        }
        
        // The new join is turned into an equivalence class through the memo, so the rebuilt set
        // operator can reference it.
        return TransformationUtils.memoizedEC(nJOp, memo);
    }
}
