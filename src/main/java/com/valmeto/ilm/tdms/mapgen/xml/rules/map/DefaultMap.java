/*
 * Base for rule tables that map a key to a set of allowed values, with keys and values stored
 * lower-cased so checks ignore case. Subclasses fill the table in initMapper, which the
 * constructor calls. Once filled, the table serves pair checks, the value-to-keys inverse and the
 * coverage listing.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.map;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class DefaultMap implements MapInterface {
	/**
	 * This map is not created here; initMapper must assign it before any put or get.
	 */
	protected HashMap<String, Set<String>> mapper; 
	protected HashMap<String, Set<String>> reverseMapper; 
	
	public DefaultMap()
	{
		reverseMapper = new HashMap<String, Set<String>>();
		// This call runs before subclass field initializers, so initMapper can use reverseMapper
		// but not the subclass's own initialized fields.
		initMapper();
	}
	
	protected abstract void initMapper();
	
	public void put(String key, String value)
	{
		key	= key.toLowerCase();
		value = value.toLowerCase();
				

		Set<String> valuesSet;
		if ((valuesSet = mapper.get(key)) == null)
		{
			valuesSet = new HashSet<String>();
			mapper.put(key, valuesSet);
		}
		
		valuesSet.add(value);								
	}
	
	public void putAll(String key, Set<String> values)
	{
		key	= key.toLowerCase();

		Set<String> valuesSet;
		if ((valuesSet = mapper.get(key)) == null)
		{
			valuesSet = new HashSet<String>();
			mapper.put(key, valuesSet);
		}
		
		for (String value : values)
		{
			valuesSet.add(value.toLowerCase());
		}
	}

	
	public Set<String> get(String key)
	{
		return mapper.get(key.toLowerCase());
	}
	
	/**
	 * A key with no entry yields false.
	 */
	public boolean validateKeyValuePair(String key, String value)
	{
		key	= key.toLowerCase();
		value = value.toLowerCase();
		Set<String> values = mapper.get(key);
		
		if (values != null && values.contains(value))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Inverts the table, so {a=[x,y], b=[x]} yields x=[a,b], y=[a]. Results merge into the
	 * existing sets, so a repeat call adds nothing new, and later puts appear only after another
	 * call.
	 */
	public void createReverseMap()
	{
		for (String key : mapper.keySet())
		{
			Set<String> vals = mapper.get(key);
			for (String val : vals)
			{
				if (reverseMapper.get(val) == null)
					reverseMapper.put(val, new HashSet<String>(0));
				
				reverseMapper.get(val).add(key);
			}
			
		}
	}
	public abstract String getErrorMessage(Object keyObject, Object valueObject);
	
	public CaseInsensitiveHashMap<Boolean> getCoverageForMap()
	{
		CaseInsensitiveHashMap<Boolean> coverageMap = new CaseInsensitiveHashMap<Boolean>();
		for (String key : mapper.keySet())
		{
			for (String val : mapper.get(key))
			{
				// Key "a" with value "x" gives the entry "a.x", mapped to false.
				coverageMap.put(key + "." + val, false);
			}
		}
		return coverageMap;
	}
	
}
