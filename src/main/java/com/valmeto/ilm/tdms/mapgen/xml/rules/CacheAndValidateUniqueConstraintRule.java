/*
 * Rejects a constraint whose name, qualified by DBD and source name, is already in the shared
 * validation cache, and records it otherwise. The caller passes the DBD name, source name,
 * constraint name and cache as the argument array, in that order. The cache keeps its contents
 * across calls, so uniqueness is checked over every constraint seen so far.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class CacheAndValidateUniqueConstraintRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(CacheAndValidateUniqueConstraintRule.class);
	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
                        
		String dbdName = (String)args[0];		
		String sourceName = (String)args[1];
		String constraintName = (String)args[2];
		ValidationCache cache = (ValidationCache)args[3];
		
		// Builds keys such as "DB1.SRC" and "DB1.SRC.PK", so the same constraint name under two
		// different sources gives two distinct keys.
		String qualifiedSourceName = dbdName+"."+sourceName;
		String qualifiedConstraintName = qualifiedSourceName+"."+constraintName;
				
		// Resetting to the default message first means a message set by an earlier failing call on
		// this instance does not carry over to a passing call.
		this.setErrorMessage(this.defaultMsg);
		
		if (cache.constraints.contains(qualifiedConstraintName)) {
			this.setErrorMessage("Duplicate Constraint Found: "+constraintName+" in Source "+qualifiedSourceName); 
			return false;
		} else {
			cache.constraints.add(qualifiedConstraintName);
		}
		
		// A duplicate returns before this point, so only passing calls mark the rule's coverage
		// entry as visited.
		if (cache.isRuleCoverageEnabled() && this.getUniqueIdentifier()!=null)
			(cache.getRuleCoverageMap().get(this.getUniqueIdentifier())).put("Visited", true);
		
		return true;
	}	

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return this.getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.CacheAndValidateUniqueConstraintRule;
	}
}
