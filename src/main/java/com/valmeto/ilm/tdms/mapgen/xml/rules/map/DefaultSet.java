/*
 * Base for rule lists of allowed strings. Non-null values are stored lower-cased and null is
 * stored as is, so contains ignores case and can also match null.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.map;

import java.util.HashSet;
import java.util.Set;

public abstract class DefaultSet implements SetInterface {
	/**
	 * Created by the first put or putAll, so get returns null, and contains cannot run, until one
	 * of them has been called.
	 */
	protected Set<String> set;
		
	public void put(String value)
	{		

		if (set == null) {
			set = new HashSet<String>();
		}
		
		if (value == null) {
			set.add(value);
		} else {
			set.add(value.toLowerCase());
		}
		
	}
	
	public void putAll(Set<String> values)
	{
		if (set == null) {
			set = new HashSet<String>();
		}
		
		for (String value : values)
		{
			if (value == null) {
				set.add(value);				
			} else {
				set.add(value.toLowerCase());
			}
		}
	}

	public Set<String> get()
	{
		return set;
	}
	
	public boolean contains(String value)
	{
		if (value == null) {
			return set.contains(value);
		}
						
		return set.contains(value.toLowerCase());
	}
	
	public abstract String getErrorMessage(Object object);
	
	public CaseInsensitiveHashMap<Boolean> getCoverageForSet()
	{
		CaseInsensitiveHashMap<Boolean> coverageMap = new CaseInsensitiveHashMap<Boolean>();
		for (String value : set)
		{			
				// Each stored value becomes its own coverage key, mapped to false.
				coverageMap.put(value, false);
		}
		return coverageMap;
	}
	
}
