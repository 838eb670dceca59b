/*
 * Reduces an INTERSECT whose two inputs are the same equivalence class to that class alone, since
 * intersecting a relation with itself leaves it unchanged.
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

public class ReduceSelfIntersectionTransformation extends AbstractPlanTransformation{

  public ReduceSelfIntersectionTransformation(String stage) {
    super(stage);
  }

  @Override
  public List<Operator> apply(PlanGraph outerGraph, Operator op, Memo memo) throws SystemException {
    if(op.getOpcode() != Opcode.SETOP)
      return null;
    SetOperator setOp = (SetOperator) op;
    if(setOp.getSetOperation() != SetOperator.SetOperation.INTERSECT)
      return null;
    
    // The test is reference identity of the two classes, so two separate classes that compute
    // equal results do not match. The first operator of the shared class stands in as the
    // alternative, and every other case returns null.
    if(setOp.getChildren().get(0).getEquivalenceClass() == setOp.getChildren().get(1).getEquivalenceClass())
      return Collections.<Operator>singletonList(setOp.getChildren().get(0).getEquivalenceClass().getOperators().get(0));
    else
      return null;
  }

}
