/*
 * Rejects an entity name already present in the shared cache and records it otherwise. Arguments
 * are the entity name and the cache. The first occurrence of a name passes and later occurrences
 * fail.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class CacheAndValidateUniqueEntityRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(CacheAndValidateUniqueEntityRule.class);
	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
                        
		String entityName = (String)args[0];		
				
		ValidationCache cache = (ValidationCache)args[1];
		
		// Starting from the default message keeps the text from an earlier duplicate on this
		// instance out of a later passing call.
		this.setErrorMessage(this.defaultMsg);
		
		if (cache.entities.contains(entityName)) {
			this.setErrorMessage("Duplicate Entity Found: "+entityName); 
			return false;
		} else {
			cache.entities.add(entityName);
		}
		
		// Only the passing path reaches this, so a duplicate does not mark the rule as visited.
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
		return RuleMessageEnum.CacheAndValidateUniqueEntityRule;
	}
}
