/*
 * A single-child operator that carries an ordered list of sort expressions and adds them, after
 * whatever the parent class collects, to the set gathered by getAllExpressions.
 */
package com.valmeto.ilm.tdms.mapgen.compiler.algebra;

import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SortOperator extends UnaryOperator
{
	private List<Expression> sortExpressions = new ArrayList<Expression>();

	public SortOperator()
	{
		// Passes a null child reference to the parent constructor.
		this(null);
	}

	public SortOperator(EquivalenceClassReference child)
	{
		super(child);
	}

	@Override
	public Opcode getOpcode()
	{
		return Opcode.SORT;
	}

	public void setSortExpressions(List<Expression> sortExpressions)
	{
		// Keeps the caller's list itself rather than a copy, so later changes to that list show up
		// here.
		this.sortExpressions = sortExpressions;
	}

	public List<Expression> getSortExpressions()
	{
		return sortExpressions;
	}

	@Override
	public void getAllExpressions(Collection<Expression> expressions) throws SystemException
	{
		super.getAllExpressions(expressions);
		expressions.addAll(sortExpressions);
	}

	@Override
	public String getDescription()
	{
		return "";
	}
	
}
