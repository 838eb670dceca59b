/*
 * Rejects a source whose "dbd.source" name is already in the shared cache and records it
 * otherwise. Arguments are the DBD name, source name and cache.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class CacheAndValidateUniqueSourceRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(CacheAndValidateUniqueSourceRule.class);
	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
                        
		String dbdName = (String)args[0];		
		String sourceName = (String)args[1];
		
		ValidationCache cache = (ValidationCache)args[2];
		
		// For example, "DB1" and "ORDERS" give "DB1.ORDERS". The same source name under another
		// DBD is a different key and does not clash.
		String qualifiedName = dbdName+"."+sourceName;
		
		this.setErrorMessage(this.defaultMsg);
		
		if (cache.sources.contains(qualifiedName)) {
			// The message shows the qualified name, so it is clear which DBD holds the repeated
			// source.
			this.setErrorMessage("Duplicate Source Found: "+qualifiedName); 
			return false;
		} else {
			cache.sources.add(qualifiedName);
		}
		
		// Only passing calls reach this, so a duplicate leaves coverage unmarked.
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
		return RuleMessageEnum.CacheAndValidateUniqueSourceRule;
	}
}
