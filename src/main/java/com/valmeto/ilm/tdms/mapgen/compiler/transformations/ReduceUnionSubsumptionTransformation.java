/*
 * Reduces a SET_UNION when one input's class contains a semi join whose left input is the other
 * class, offering the other class's first operator as an alternative. findSubsumption runs in both
 * directions and appends to one shared result list, so both directions can contribute. apply
 * returns null when that list stays empty or when the union is not eligible.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.transformations;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SetOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.Memo;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.framework.AbstractPlanTransformation;

import java.util.ArrayList;
import java.util.List;

public class ReduceUnionSubsumptionTransformation extends AbstractPlanTransformation {

  public ReduceUnionSubsumptionTransformation(String stage) {
    super(stage);
  }

  @Override
  public List<Operator> apply(PlanGraph outerGraph, Operator op, Memo memo) {
    
    if(op.getOpcode() != Opcode.SETOP)
      return null;
    SetOperator setOp = (SetOperator) op;
    if(setOp.getSetOperation() != SetOperator.SetOperation.SET_UNION)
      return null;
    //check for cycles
    EquivalenceClass lChild = setOp.getChildren().get(0).getEquivalenceClass();
    if(op.getEquivalenceClass() == lChild)
      return null;
    EquivalenceClass rChild = setOp.getChildren().get(1).getEquivalenceClass();
    if(op.getEquivalenceClass() == rChild) 
      return null;

    List<Operator> result = new ArrayList<Operator>();
    //if any of the children is subsumed by the other we have an optimization opportunity
    
    findSubsumption(lChild, rChild, result);
    // Running the search with the roles swapped covers a semi join on either side. The same
    // operator can be added more than once if several semi joins match.
    findSubsumption(rChild, lChild, result);

    if(result.isEmpty())
      return null;

    return result;
  }

  private void findSubsumption(EquivalenceClass ec1, EquivalenceClass ec2, List<Operator> result) {
    /*
     * **********
     *   F G H
     * JOIN
     *   | \    \
     *   F G H   \
     *      \    |
     *       \   |
     *        \  |
     *         \ |
     *          EC2
     * **********
     */
    for(Operator op : ec1.getOperators()) {
      // Only SEMI joins count, and a match means the join's left input class is ec2 by identity;
      // the right input and the join conditions are not inspected.
      if(op.getOpcode() == Opcode.JOIN) {
        JoinOperator jOp = (JoinOperator) op;
        if(jOp.getJoinType() == JoinType.SEMI)
          if(jOp.getChildren().get(0).getEquivalenceClass() == ec2) {
            result.add(ec2.getOperators().get(0));
          }
      }
    }
  }

}
