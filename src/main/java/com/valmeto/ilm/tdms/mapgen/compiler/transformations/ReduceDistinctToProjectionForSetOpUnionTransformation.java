/*
 * Offers alternatives for a set union whose inputs are produced by distinct operators, replacing
 * each distinct with a projection onto that distinct's key fields, because the union removes
 * duplicates anyway. reduce turns every DISTINCT in a child's class into a projection and obtains
 * its class through memoizedEC. apply then builds one SET_UNION for each pair of left and right
 * projection classes.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.transformations;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DistinctOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ProjectOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SetOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.Memo;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.framework.AbstractPlanTransformation;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.ArrayList;
import java.util.List;

import static com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils.ecr;
import static com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils.memoizedEC;

public class ReduceDistinctToProjectionForSetOpUnionTransformation extends AbstractPlanTransformation{

  public ReduceDistinctToProjectionForSetOpUnionTransformation(String stage) {
    super(stage);
  }

  @Override
  public List<Operator> apply(PlanGraph outerGraph, Operator op, Memo memo) throws SystemException {
    if(op.getOpcode() != Opcode.SETOP)
      return null;
    SetOperator setOp = (SetOperator) op;
    if(setOp.getSetOperation() != SetOperator.SetOperation.SET_UNION)
      return null;

    // If either child class holds no DISTINCT operator, its list is empty, no pair is formed, and
    // apply returns an empty list rather than null.
    List<EquivalenceClass> leftChild = reduce(setOp.getChildren().get(0).getEquivalenceClass(), memo);
    List<EquivalenceClass> rightChild = reduce(setOp.getChildren().get(1).getEquivalenceClass(), memo);
    
    List<Operator> setOpList = new ArrayList<Operator>();
    
    // With two distinct alternatives on the left and one on the right, this nested loop produces
    // two new unions.
    for(EquivalenceClass l : leftChild) {
      for(EquivalenceClass r : rightChild) {
        SetOperator nSetOp = new SetOperator(ecr(l), ecr(r));
        nSetOp.setSetOperation(SetOperator.SetOperation.SET_UNION);
        setOpList.add(nSetOp);
      }
    }
    return setOpList;
  }
  
  private List<EquivalenceClass> reduce(EquivalenceClass cEqC, Memo memo) {

    List<EquivalenceClass> eqCList = new ArrayList<EquivalenceClass>();
    // Looping over a copy keeps the loop unaffected by changes to the class's operator list while
    // projections are memoized.
    for(Operator cOp : new ArrayList<Operator>(cEqC.getOperators())) {
      if(cOp.getOpcode() != Opcode.DISTINCT)
        continue;
      DistinctOperator dOp = (DistinctOperator) cOp;
      // The projection reads the distinct's own input and keeps exactly its key fields, giving the
      // same columns with duplicates left in.
      ProjectOperator pOp = new ProjectOperator(cOp.getChildren().get(0));
      Operator.addFields(pOp.getFields(), dOp.getKeyFields(), 0);
      EquivalenceClass pEqc = memoizedEC(pOp, memo);
      eqCList.add(pEqc);
    }
    return eqCList;
  }
}
