/*
 * Rewrites a set union into a bag union with a distinct above it, and offers that pair as an
 * alternative for the union's equivalence class. apply accepts only a SETOP whose operation is
 * SET_UNION and returns null for anything else. The bag union is passed through memoizedEC so the
 * distinct can reference its class, and the distinct's key fields are every output field of that
 * class.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.transformations;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DistinctOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SetOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.Memo;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.OutputFieldsComputer;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.framework.AbstractPlanTransformation;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.Collections;
import java.util.List;

import static com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils.ecr;
import static com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils.memoizedEC;

public class ExpandSetUnionToBagUnionTransformation extends AbstractPlanTransformation{

  public ExpandSetUnionToBagUnionTransformation(String stage) {
    super(stage);
  }

  @Override
  public List<Operator> apply(PlanGraph outerGraph, Operator op, Memo memo) throws SystemException {
    if(op.getOpcode() != Opcode.SETOP)
      return null;
    SetOperator setOp = (SetOperator) op;
    if(setOp.getSetOperation() != SetOperator.SetOperation.SET_UNION)
      return null;
    
    //create a bag union
    SetOperator nSetOp = new SetOperator(ecr(setOp.getChildren().get(0).getEquivalenceClass()), 
        ecr(setOp.getChildren().get(1).getEquivalenceClass()));
    // The bag union keeps the same two child classes in the same order and changes only the
    // operation, so duplicate rows survive until the distinct above removes them.
    nSetOp.setSetOperation(SetOperator.SetOperation.BAG_UNION);
    EquivalenceClass nSetOpEC = memoizedEC(nSetOp, memo);
    
    //connect to distinct operator... (DISTINCT * FROM BAGUNION)
    DistinctOperator dOp = new DistinctOperator(ecr(nSetOpEC));
    // Keying the distinct on all output fields of the bag union drops whole duplicate rows, which
    // restores set union semantics.
    Operator.addFields(dOp.getKeyFields(), OutputFieldsComputer.computeOutputFields(nSetOpEC), 0);
    
    return Collections.<Operator>singletonList(dOp);

  }

}
