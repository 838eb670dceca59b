/*
 * Holds a fixed set of accepted string values taken from an array, with an optional message
 * definition and an error text listing the accepted values.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl;

import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.DefaultSet;

import java.util.HashSet;
import java.util.Set;

public class ReusableSet extends DefaultSet
{
	protected Set<String> set = new HashSet<String>();	
	private MessageInterface mi = null;
	
	public ReusableSet(String[] sourceTypes)
	{
		this(sourceTypes,null);
	}
	
	public ReusableSet(String[] sourceTypes, MessageInterface mi)
	{
		// Points the parent's set field at this class's HashSet before any put, so both names
		// refer to one object.
		super.set = set;
		this.mi = mi;
		
		for ( String type : sourceTypes )
		{
			put(type);
		}
	}

	@Override
	public MessageInterface getSetDefinition() 
	{
		return this.mi;

	}

	@Override
	public String getErrorMessage(Object type) 
	{
		return  type + " is not valid value. " + "Supported Values are : " + set;
	}
}
