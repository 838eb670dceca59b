/*
 * Contract for rule tables that map keys to allowed values, covering pair checks, filling, lookup,
 * error text for a rejected pair, a coverage map and a definition message.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.map;

import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;

import java.util.Set;

public interface MapInterface {
	
	public boolean validateKeyValuePair(String key, String value);
	public void put(String key, String value);
	public void putAll(String key, Set<String> values);
	public Set<String> get(String key);
	public String getErrorMessage(Object keyObject, Object valueObject);
	public CaseInsensitiveHashMap<Boolean> getCoverageForMap();	
	public MessageInterface getMapDefinition();
}
