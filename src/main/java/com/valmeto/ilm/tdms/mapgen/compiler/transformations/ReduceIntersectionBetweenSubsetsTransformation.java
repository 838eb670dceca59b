/*
 * Reduces an INTERSECT of two classes to one of them when isSubset relates them, and returns the
 * first operator of the chosen child's class as the alternative. The left child is tested first:
 * isSubset(left, right) yields the left input, and otherwise isSubset(right, left) yields the
 * right input. null is returned when neither test holds or when the operator is not an INTERSECT.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.transformations;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SetOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.Memo;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.framework.AbstractPlanTransformation;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.Collections;
import java.util.List;

import static com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils.isSubset;

public class ReduceIntersectionBetweenSubsetsTransformation extends AbstractPlanTransformation{

  public ReduceIntersectionBetweenSubsetsTransformation(String stage) {
    super(stage);
  }

  @Override
  public List<Operator> apply(PlanGraph outerGraph, Operator op, Memo memo) throws SystemException {
    if(op.getOpcode() != Opcode.SETOP)
      return null;
    SetOperator setOp = (SetOperator) op;
    if(setOp.getSetOperation() != SetOperator.SetOperation.INTERSECT)
      return null;
    
    // When both tests would hold, only the left input is returned, because this first test wins.
    if(isSubset(setOp.getChildren().get(0).getEquivalenceClass(), 
        setOp.getChildren().get(1).getEquivalenceClass()))
      return Collections.<Operator>singletonList(setOp.getChildren().get(0).getEquivalenceClass().getOperators().get(0));
    
    if(isSubset(setOp.getChildren().get(1).getEquivalenceClass(),
        setOp.getChildren().get(0).getEquivalenceClass()))
      return Collections.<Operator>singletonList(setOp.getChildren().get(1).getEquivalenceClass().getOperators().get(0));
    
    return null;
    
    
  }

}
