package com.valmeto.ilm.tdms.mapgen.compiler.transformations;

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

/**
 * Reduces A SEMI JOIN (B SEMI JOIN A) to A. It searches the alternatives of the right input for a
 * semi join whose right input is the very class A.
 */
public class ReduceASemiJoinBSemiJoinATransformation extends AbstractPlanTransformation{

  public ReduceASemiJoinBSemiJoinATransformation(String stage) {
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
    // A child in the same equivalence class as the join would make the rewrite cyclic, so such
    // joins are skipped.
    if(op.getEquivalenceClass() == lChild)
      return null;
    EquivalenceClass rChild = jOp.getChildren().get(1).getEquivalenceClass();
    if(op.getEquivalenceClass() == rChild) 
      return null;
    
    List<Operator> result = new ArrayList<Operator>();
    
    //if rChild matches lChild we can remove rChild's subtree altogether
    //A SEMI JOIN (B SEMI JOIN A)  =  A
    for(Operator cOp : rChild.getOperators()) {
      if(cOp.getOpcode() == Opcode.JOIN) {
        JoinOperator cJOp = (JoinOperator) cOp;
        if(cJOp.getJoinType() == JoinType.SEMI) {
          EquivalenceClass cLChild = cJOp.getChildren().get(0).getEquivalenceClass();
          // The same self-reference check as for the outer join, applied to each candidate
          // alternative.
          if(cJOp.getEquivalenceClass() == cLChild)
            continue;
          EquivalenceClass cRChild = cJOp.getChildren().get(1).getEquivalenceClass();
          if(cJOp.getEquivalenceClass() == cRChild) 
            continue;
          
          // This is an identity comparison, so only the same equivalence class matches. The first
          // operator of lChild stands in for the whole class in the result.
          if(lChild == cRChild) {
            //final rewrite!
            result.add(lChild.getOperators().get(0));
          }
          
        }
      }
    }
    
    // An empty result means no alternative matched, and null then signals that no rewrite was
    // made.
    if(result.isEmpty())
      return null;
    
    return result;
  }

}
