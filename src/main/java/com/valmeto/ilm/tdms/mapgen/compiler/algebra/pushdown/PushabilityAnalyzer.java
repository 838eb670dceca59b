/*
 * Walks a plan graph depth first from its roots through equivalence classes and assigns operators
 * a Pushability in one shared map. Source operators carry their datasource when marked for
 * pushdown. Other operators combine their children's results and inherit a common compatible
 * datasource.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra.pushdown;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Opcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PushabilityAnalyzer 
{
	public static Map<Operator,Pushability> analyzePushability(PlanGraph pGraph)
	{
		Map<Operator,Pushability> pMap = new HashMap<Operator,Pushability>();
		// Holds only the classes on the current recursion path, since each is removed in the
		// finally block, so cycles stop while shared classes can still be revisited.
		Set<EquivalenceClass> visitedEqCs = new HashSet<EquivalenceClass>();
		for(EquivalenceClassReference ecr : pGraph.getRoots())
		{
			analyzePushabilityRec(ecr, visitedEqCs, pMap);
		}
		return pMap;
	}
	
	private static Pushability analyzePushabilityRec(EquivalenceClassReference ecr, Set<EquivalenceClass> visitedEqC, Map<Operator,Pushability> pMap)
	{
		EquivalenceClass ec = ecr.getEquivalenceClass();
		// A class already on the path yields null, which leaves the parent's combined result
		// unknown and keeps that parent out of the map.
		if(visitedEqC.contains(ec)) return null;
		
		visitedEqC.add(ec);
		try
		{
			// The class takes the result of the last operator that resolved one; unresolved
			// operators leave it unchanged.
			Pushability ecp = null;
			for(Operator op : ec.getOperators())
			{
				if(pMap.containsKey(op))
				{
					ecp = pMap.get(op);
					continue;
				}
				if(op.getOpcode() == Opcode.SOURCE)
				{
					SourceOperator sOp = (SourceOperator) op;					
					Pushability p = sOp.getPushdown() ? new Pushability(sOp.getSource()) : new Pushability(null);
					pMap.put(op, p);
					ecp = p;
					continue;
				}
				
				Pushability childrenPushability = null;
				if(op.getChildren() != null)
				{
					for(int i = 0; i < op.getChildren().size(); i++)
					{
						EquivalenceClassReference cr = op.getChildren().get(i);
						Pushability cp = analyzePushabilityRec(cr, visitedEqC, pMap);
						// The first child sets the value. A later unresolved child makes it null,
						// and a child on another connection makes it a no-datasource Pushability,
						// e.g. connections A and B.
						if(i == 0) {
							childrenPushability = cp;
						}	else if(childrenPushability != null) {
							if(cp == null) {
								childrenPushability = null;
							} else if(!cp.compatible(childrenPushability))	{
								 childrenPushability = new Pushability(null);
							}
						}
					}
				}

				// A non-source operator with no children stays unresolved and gets no map entry.
				if(childrenPushability != null)
				{
					switch(op.getOpcode())
					{
						case SOURCE: throw new IllegalStateException();
						case JOIN:
						case FILTER:
						case PROJECT:
						case GROUPBY:
						case SETOP:
						case SORT:
						case DISTINCT:
							// Listed opcodes pass the children's datasource up only if the
							// operator allows pushdown; other opcodes block it.
							if(!op.getPushdown()) {
								ecp = new Pushability(null);
							} else {
								ecp = childrenPushability;
							}
							break;
						default:
							ecp = new Pushability(null);
							break;
					}
					pMap.put(op, ecp);
				}
			}
			return ecp;
		}
		finally
		{
			visitedEqC.remove(ec);
		}
	}
}
