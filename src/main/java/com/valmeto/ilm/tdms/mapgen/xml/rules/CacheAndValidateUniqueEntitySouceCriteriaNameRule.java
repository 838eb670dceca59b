/*
 * Keeps criteria names unique within each entity. The cache maps each entity name to the set of
 * criteria names already seen under it. Arguments are the entity name, criteria name and cache.
 * The same criteria name under two different entities is allowed.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

import java.util.HashSet;

public class CacheAndValidateUniqueEntitySouceCriteriaNameRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(CacheAndValidateUniqueEntitySouceCriteriaNameRule.class);
	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
                        
		String entityName = (String)args[0];		
		String criteriaName = (String)args[1];
		
		ValidationCache cache = (ValidationCache)args[2];
		
		this.setErrorMessage(this.defaultMsg);
		
		// There are three cases. A known entity that already holds the name fails. A known entity
		// without it gets the name added. An unknown entity gets a new set holding just this name.
		// For example, ("E1","C1") and then ("E2","C1") both pass, but a second ("E1","C1") fails.
		if(cache.sourceCriterias.containsKey(entityName)){
			if(cache.sourceCriterias.get(entityName).contains(criteriaName)){
				this.setErrorMessage("Duplicate Criteria Name Found: "+criteriaName); 
				return false;
			}else{
				cache.sourceCriterias.get(entityName).add(criteriaName);
			}
		}else{
			// This set is a plain HashSet of strings, so criteria names in it are compared with
			// exact case.
			HashSet<String> tempSet = new HashSet<String>();
			tempSet.add(criteriaName);
			cache.sourceCriterias.put(entityName, tempSet);
		}
		
		// Reached only when the name was new for its entity.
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
		return RuleMessageEnum.CacheAndValidateUniqueEntitySouceCriteriaNameRule;
	}
}
