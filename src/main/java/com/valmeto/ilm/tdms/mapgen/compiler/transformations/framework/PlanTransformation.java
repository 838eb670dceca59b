/*
 * Contract for one rewrite rule: apply returns operators equivalent to oldOp, or null when the
 * rule does not fit, and getStage names the rule's stage.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.transformations.framework;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.Memo;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.List;

public interface PlanTransformation {

	List<Operator> apply(PlanGraph plan, Operator oldOp, Memo memo) throws SystemException;
	
	String getStage();
	
}
