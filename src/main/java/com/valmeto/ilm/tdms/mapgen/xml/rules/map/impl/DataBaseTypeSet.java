/*
 * Holds the accepted database type names, filled from every DataSourceType display name including
 * "Unknown" and "SAP R/3", and reports values outside that set.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl;

import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.DefaultSet;

import java.util.HashSet;
import java.util.Set;

public class DataBaseTypeSet extends DefaultSet {

	protected static Set<String> set = new HashSet<String>();

	public DataBaseTypeSet() {

		super();
		// Makes the inherited field refer to this class's static set, so all instances share one
		// set and the emptiness check below reads that same set.
		super.set = DataBaseTypeSet.set;
		if (set.size() == 0)
			putAll(DataSourceType.getNamedSet());
	}

	@Override
	public String getErrorMessage(Object value) {
		return new StringBuilder("Database Type ").append(value).append(" is not supported").toString();
	}

	@Override
	public MessageInterface getSetDefinition() {
		return RuleMessageEnum.DataBaseTypeSet;
	}
}
