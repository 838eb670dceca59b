/*
 * Finds alternatives for a semi join of A by B by looking in A's class for a semi join (C SEMI
 * JOIN D) where isSubset(B, C) holds, and offers B SEMI JOIN D instead. apply returns null unless
 * the operator is a semi join whose children differ from its own class. It also returns null when
 * no inner semi join qualifies. Every rewrite it builds is added to the result and also passed to
 * memoizedEC.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.transformations;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.Memo;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.framework.AbstractPlanTransformation;

import java.util.ArrayList;
import java.util.List;

import static com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils.ecr;
import static com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils.isSubset;
import static com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils.memoizedEC;

public class ReduceASemiJoinBSemiJoinSubsetATransformation extends AbstractPlanTransformation{

  public ReduceASemiJoinBSemiJoinSubsetATransformation(String stage) {
    super(stage);
  }

  @Override
  public List<Operator> apply(PlanGraph outerGraph, Operator op, Memo memo) {
    if(op.getOpcode() != Opcode.JOIN)
      return null;
    JoinOperator jOp = (JoinOperator) op;
    if(jOp.getJoinType() != JoinType.SEMI)
      return null;
    EquivalenceClass lChild = jOp.getChildren().get(0).getEquivalenceClass();
    // A child class equal to the operator's own class would make the plan refer to itself, so such
    // operators are left alone.
    if(op.getEquivalenceClass() == lChild)
      return null;
    EquivalenceClass rChild = jOp.getChildren().get(1).getEquivalenceClass();
    if(op.getEquivalenceClass() == rChild) 
      return null;

    List<Operator> result = new ArrayList<Operator>();
    
    //try to find semi joins in lChild whose left input is a superset of rChild -- we can then rearrange the ordering.
    for(Operator cOp : lChild.getOperators()) {
      if(cOp.getOpcode() == Opcode.JOIN) {
        JoinOperator cJOp = (JoinOperator) cOp;
        if(cJOp.getJoinType() == JoinType.SEMI) {
          EquivalenceClass cLChild = cJOp.getChildren().get(0).getEquivalenceClass();
          // The same self-reference test is applied to each inner semi join, and a failing one is
          // skipped rather than ending the search.
          if(cJOp.getEquivalenceClass() == cLChild)
            continue;
          EquivalenceClass cRChild = cJOp.getChildren().get(1).getEquivalenceClass();
          if(cJOp.getEquivalenceClass() == cRChild) 
            continue;
          
          if(isSubset(rChild, cLChild)) {
            //final rewrite!
            //(cLChild SEMI JOIN cRChild) SEMI JOIN rChild  =>  rChild SEMI JOIN cRChild
            JoinOperator nJoinOp = new JoinOperator(ecr(rChild), ecr(cRChild));
            nJoinOp.setJoinType(JoinType.SEMI);
            // The new join takes the inner join's conditions, rebuilt as field accesses with input
            // indexes 0 and 1 and the same field names. Each side is cast to
            // FieldAccessExpression, so a condition side of any other kind throws a
            // ClassCastException.
            for(Expression[] exp : cJOp.getJoinConditions())
              nJoinOp.getJoinConditions().add(new Expression[] {
                new FieldAccessExpression(0, ((FieldAccessExpression) exp[0]).getFieldName()),
                new FieldAccessExpression(1, ((FieldAccessExpression) exp[1]).getFieldName())
              });
            
            result.add(nJoinOp);
            
            // memoizedEC is called for each new join as well, but its returned class is not used
            // here; the list still returns the operator object itself.
            memoizedEC(nJoinOp, memo);
          }
          
        }
      }
    }
    
    if(result.isEmpty())
      return null;
    
    return result;
    
  }

}
