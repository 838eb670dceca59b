/*
 * Contract for single-value rule lists, covering filling, membership tests, error text for a
 * rejected value, a coverage map and a definition message.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.map;

import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

import java.util.Set;

public interface SetInterface {
	public void put(String value);
	public void putAll(Set<String> values);
	public Set<String> get();
	public boolean contains(String value);
	public String getErrorMessage(Object object);
	public CaseInsensitiveHashMap<Boolean> getCoverageForSet();	
	public MessageInterface getSetDefinition();
}
