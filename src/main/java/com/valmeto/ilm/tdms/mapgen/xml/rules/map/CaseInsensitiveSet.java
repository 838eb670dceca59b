/*
 * A string HashSet that stores every element lower-cased and lower-cases the argument in contains
 * and remove, so "Foo", "FOO" and "foo" count as one entry.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.map;

import java.util.Collection;
import java.util.HashSet;

public class CaseInsensitiveSet extends HashSet<String> {

	private static final long serialVersionUID = 1L;
	
	public boolean add(String e){
		return super.add(e.toLowerCase());
	}
	
	public CaseInsensitiveSet(){
		super();
	}
	
	/**
	 * Every array element must be non-null, since each one is lower-cased before it is added.
	 */
	public CaseInsensitiveSet(String arr[])
	{
		super();
		for(String val: arr)
			this.add(val.toLowerCase());
	}
	
	// super.addAll adds each element through add(), which lower-cases it
	public boolean addAll(Collection<? extends String> c){
		for(String val : c){
			val.toLowerCase();
		}
		return super.addAll(c);
	}
	
	public boolean contains(String o){
		return super.contains(o.toLowerCase());
	}
	
	/**
	 * Sends String arguments to the lower-casing overload, so callers holding an Object reference
	 * still get case-insensitive lookup; other types use the plain lookup.
	 */
	@Override
	public boolean contains(Object o){
		return o instanceof String ? contains((String) o) : super.contains(o);
	}
	
	public boolean remove(String o){
		return super.remove(o.toLowerCase());
	}
	
	@Override
	public boolean remove(Object o){
		return o instanceof String ? remove((String) o) : super.remove(o);
	}
}
