/*
 * Rewrites A SEMI JOIN B into a pre-sorted INNER join of A and B followed by a distinct over the
 * semi join's output fields. Each input is first wrapped in a sort on its side of the join
 * conditions. The sorts and then the join are passed through memoizedEC so each next operator can
 * reference the class of the one below, and only the distinct is returned. Semi joins whose own
 * class equals either child class are skipped.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.transformations;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.DistinctOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ExpressionCopier;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.JoinType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SortOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.Memo;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.util.OutputFieldsComputer;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.framework.AbstractPlanTransformation;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils.ecr;
import static com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils.memoizedEC;

public class RewriteASemiJoinBIntoAJoinBWithDistinctTransformation extends AbstractPlanTransformation{

  public RewriteASemiJoinBIntoAJoinBWithDistinctTransformation(String stage) {
    super(stage);
  }

  @Override
  public List<Operator> apply(PlanGraph outerGraph, Operator op, Memo memo) throws SystemException {
    
    if(op.getOpcode() != Opcode.JOIN)
      return null;
    
    JoinOperator jOp = (JoinOperator) op;
    if(jOp.getJoinType() != JoinType.SEMI)
      return null;
    EquivalenceClass lChild = jOp.getChildren().get(0).getEquivalenceClass();
    if(op.getEquivalenceClass() == lChild)
      return null;
    EquivalenceClass rChild = jOp.getChildren().get(1).getEquivalenceClass();
    if(op.getEquivalenceClass() == rChild) 
      return null;
    
    //rewrite
    SortOperator lsOp = new SortOperator(ecr(lChild));
    SortOperator rsOp = new SortOperator(ecr(rChild));
    // Each condition adds its left side to the left sort and its right side to the right sort, so
    // both sorts list their keys in the same order. For conditions x=y and z=w, the left sort is
    // on x, z and the right sort is on y, w.
    for(Expression[] cond : jOp.getJoinConditions()) {
      lsOp.getSortExpressions().add(cond[0].copy());
      // The right sort has a single input, so each field access on the condition's right side is
      // rebuilt with input index 0; other kinds of expression are copied as they are.
      rsOp.getSortExpressions().add(cond[1].copy(new HashMap<String, Expression>(), new ExpressionCopier() {
        
        @Override
        public Expression copy(Map<String, Expression> substitution, Expression expr) {
          if(expr.getExpcode() == Expcode.FIELD_ACCESS)
            return new FieldAccessExpression(0, ((FieldAccessExpression) expr).getFieldName());
          else
            return expr.copy();
        }
      }));
    }
    
    EquivalenceClass lsEC = memoizedEC(lsOp, memo);
    EquivalenceClass rsEC = memoizedEC(rsOp, memo);
    //create the join
    JoinOperator njOp = new JoinOperator(ecr(lsEC), ecr(rsEC));
    // The inner join gets copies of the original conditions. setPreSorted marks that the sorts
    // below already order its inputs on those keys.
    for(Expression[] conds : jOp.getJoinConditions())
      njOp.getJoinConditions().add(new Expression[] {conds[0].copy(), conds[1].copy()});
    njOp.setJoinType(JoinType.INNER);
    njOp.setPreSorted(true);
    
    EquivalenceClass jEC = memoizedEC(njOp, memo);
    
    //now make a distinct
    DistinctOperator dOp = new DistinctOperator(ecr(jEC));
    // The distinct keys on the output fields computed for the original semi join, so rows repeated
    // on those fields, as when one left row matches several right rows, collapse into one.
    List<FieldBinding> sjFields = OutputFieldsComputer.computeOutputFields(jOp);
    Operator.addFields(dOp.getKeyFields(), sjFields, 0);
    
    return Collections.<Operator>singletonList(dOp);
    
  }

}
