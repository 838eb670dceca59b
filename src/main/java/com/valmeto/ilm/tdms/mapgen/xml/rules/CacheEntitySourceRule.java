/*
 * Adds each "dbd.source" name used as an entity component source to the shared cache and returns
 * true whenever it completes. Arguments are the DBD name, source name and cache.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class CacheEntitySourceRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(CacheEntitySourceRule.class);
	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
                        
		String dbdName = (String)args[0];		
		String sourceName = (String)args[1];
		
		ValidationCache cache = (ValidationCache)args[2];
		
		// For example, "DB1" and "ADDR" give "DB1.ADDR".
		String qualifiedName = dbdName+"."+sourceName;
		
		this.setErrorMessage(this.defaultMsg);
				
		// The name is added without first checking whether it is already there, so a repeated
		// source is not an error in this rule.
		cache.entityComponentSources.add(qualifiedName);
		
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
		return RuleMessageEnum.CacheEntitySourceRule;
	}
}
