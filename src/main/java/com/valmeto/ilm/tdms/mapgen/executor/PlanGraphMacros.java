package com.valmeto.ilm.tdms.mapgen.executor;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Datasource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.EquivalenceClassReference;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Operator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SequenceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.SourceOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.TableSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ViewOperator;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ViewSource;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.EquivalenceClass;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.equivalence.PlanGraph;
import com.valmeto.ilm.tdms.mapgen.compiler.transformations.TransformationUtils;
import com.valmeto.ilm.tdms.mapgen.exceptions.MapgenInplaceMaskingException;
import com.valmeto.ilm.tdms.mapgen.stagingscripts.MaskingDMLGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class contains macros for modifying a Plan Graph.
 * These methods make modifications to the Plan Graph.
 */
public class PlanGraphMacros {

	/**
	 * This method adds a sequence operator to all roots 
	 * @param pg
	 */
	public void addSequenceOperatorToAllRoots(PlanGraph pg)
	{
		// The roots are copied before clear() because the loop adds to the same list; iterating it
		// directly would see an emptied list.
		List<EquivalenceClassReference> tempRoots = new ArrayList(pg.getRoots());
		pg.getRoots().clear();
		for(EquivalenceClassReference root:tempRoots)
		{
			SequenceOperator sequenceOperator = new SequenceOperator(root);
			EquivalenceClass sEquivalenceClass = TransformationUtils.ec(sequenceOperator);
			
			EquivalenceClassReference seqEquivalenceClassReference = TransformationUtils.ecr(sEquivalenceClass);
			
			pg.getRoots().add(seqEquivalenceClassReference);
		}
	}
	
	/**
	 * This method converts every SOURCE OPERATOR over a source table to a VIEW OPERATOR and
	 * sets the forward source SQL for each view operator
	 * @param pg
	 * @param maskingDMLGenerator
	 * @throws MapgenInplaceMaskingException 
	 */
	public void convertSrcOpToViewOps(PlanGraph pg,MaskingDMLGenerator maskingDMLGenerator) throws MapgenInplaceMaskingException {
		
		Set<EquivalenceClassReference> allReferences = pg.getAllEquivalenceClassReferences();
		for(EquivalenceClassReference ecRef:allReferences)
		{
			// Only the first operator of each class is checked, and the class must hold at least
			// one operator.
			if(ecRef.getEquivalenceClass().getOperators().get(0) instanceof SourceOperator )
				
			{
				SourceOperator srcOp = (SourceOperator)ecRef.getEquivalenceClass().getOperators().get(0);
				if(srcOp.getSource() instanceof TableSource)
				{
					// Only table sources are converted; source operators over other source kinds
					// are left in place.
					ViewOperator vwOperator = ViewOperator.fromTableSource(srcOp.getSourceVertex(), (TableSource)srcOp.getSource());
					((ViewSource)vwOperator.getSource()).setSQL(maskingDMLGenerator.generateForwardSourceScript(srcOp.getSourceVertex()));
					// The view operator is appended at the end of the operator list, not put back
					// at index 0, so in a class holding more than one operator the first operator
					// changes after this step.
					ecRef.getEquivalenceClass().getOperators().remove(srcOp);
					ecRef.getEquivalenceClass().getOperators().add(vwOperator);
				}
			}
			
		}
		
	}
	
	/**
	 * This method adds the staging table prefix to all root targets
	 * @param pg
	 */
	public void addStagingTablePrefixToRootTargets(PlanGraph pg)
	{
		List<Datasource> rootTargets = pg.getRootTargets();
		
		for(Datasource dsource:rootTargets)
		{
			// The prefix is added on every call, so "ORDERS" becomes "TDM__ORDERS" and a second
			// call gives "TDM__TDM__ORDERS".
			dsource.setName("TDM__"+dsource.getName());
		}
	}

	/**
	 * This looks up the first source operator reference under each root;
	 * the results are not used.
	 * @param pg
	 * @param maskingDMLGenerator
	 */
	public void addSourceQualifierSQL(PlanGraph pg,
			MaskingDMLGenerator maskingDMLGenerator) {
		
		List<EquivalenceClassReference> tempRoots = new ArrayList(pg.getRoots());
		
		for(EquivalenceClassReference root:tempRoots)
		{
			
			getFirstSourceOperatorReference(root);
	
		}
	}

	
	/**
	 * This method gets the first occurence of the source operator in the list of the operators
	 * @param ecRef
	 * @return the reference holding the source operator, or null if none is found
	 */
	public EquivalenceClassReference getFirstSourceOperatorReference(EquivalenceClassReference ecRef)
	{
		if(ecRef == null)
			return null;
		// An empty operator list, like a non-source operator without children, ends the search
		// with null.
		if(ecRef.getEquivalenceClass().getOperators().size()>0)
		{
			// The search follows only the first operator and its first child, so a source under
			// any other child is not found.
			Operator topOperator = ecRef.getEquivalenceClass().getOperators().get(0);
			
			if(topOperator instanceof SourceOperator)
			{
				return ecRef;
			}
			else if(topOperator.getChildren().size()>0)
			{
				/*
				 * for single child operators assuming its always the first one
				 * */
				return getFirstSourceOperatorReference(topOperator.getChildren().get(0));
				
			}
		}
		
		return null;
	}

	
	
	
}
