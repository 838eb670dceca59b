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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils.ecr;

/**
 * Reduces A SEMI JOIN (B SEMI JOIN A) to A SEMI JOIN B. It searches the alternatives of the right
 * input for a semi join whose right input is the very class A, on the same columns.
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
    
    //if rChild semi joins B back against lChild on the same columns, the inner semi join adds nothing
    //A SEMI JOIN (B SEMI JOIN A)  =  A SEMI JOIN B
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
          
          // This is an identity comparison, so only the same equivalence class matches.
          if(lChild == cRChild && matchesSameColumns(jOp, cJOp)) {
            //final rewrite!
            JoinOperator nJoinOp = new JoinOperator(ecr(lChild), ecr(cLChild));
            nJoinOp.setJoinType(JoinType.SEMI);
            for(Expression[] exp : jOp.getJoinConditions())
              nJoinOp.getJoinConditions().add(new Expression[] {exp[0].copy(), exp[1].copy()});
            result.add(nJoinOp);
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

  /**
   * Whether the inner join's conditions are the outer join's, each with its two sides swapped. As
   * in the other semi join reductions, every side must be a plain field access.
   */
  private static boolean matchesSameColumns(JoinOperator outer, JoinOperator inner) {
    Set<String> outerPairs = new HashSet<String>();
    Set<String> innerPairs = new HashSet<String>();
    for(Expression[] exp : outer.getJoinConditions())
      outerPairs.add(((FieldAccessExpression) exp[0]).getFieldName() + "=" + ((FieldAccessExpression) exp[1]).getFieldName());
    for(Expression[] exp : inner.getJoinConditions())
      innerPairs.add(((FieldAccessExpression) exp[1]).getFieldName() + "=" + ((FieldAccessExpression) exp[0]).getFieldName());
    return outerPairs.equals(innerPairs);
  }

}
