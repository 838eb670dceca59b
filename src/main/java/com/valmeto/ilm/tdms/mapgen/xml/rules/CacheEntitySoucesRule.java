/*
 * Collects the qualified "dbd.source" names of each entity's sources into a per-entity set in the
 * shared cache. It does no checking and returns true whenever it completes. Arguments are the
 * entity name, DBD name, source name and cache.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveSet;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class CacheEntitySoucesRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(CacheEntitySoucesRule.class);
	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
                        
		String entityName = (String)args[0];		
		String entityDbdName = (String)args[1];		
		String entitySourceName = (String)args[2];		
				
		ValidationCache cache = (ValidationCache)args[3];
		
		// For example, entity "CUST" with DBD "DB1" and source "ADDR" adds "DB1.ADDR" to the set
		// kept under "CUST".
		String qualifiedEntitySourceName = entityDbdName+"."+entitySourceName;
		
		this.setErrorMessage(this.defaultMsg);
		
		// An entity seen before has its existing set extended in place. On first sight, a new set
		// holding just this name is stored under the entity.
		if(cache.entitySources.containsKey(entityName)){
			cache.entitySources.get(entityName).add(qualifiedEntitySourceName);
		}else{
			CaseInsensitiveSet tempSet = new CaseInsensitiveSet();
			tempSet.add(qualifiedEntitySourceName);
			cache.entitySources.put(entityName, tempSet);
		}
		
		// Every completed call reaches this, so the rule is marked visited whenever coverage is
		// enabled.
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
		return RuleMessageEnum.CacheEntitySoucesRule;
	}
}
