/*
 * Makes sure each DBD name has an entry in the cache's DBD-to-connections map, seeded with a fixed
 * list of names. It adds nothing for a DBD that is already present, and it returns true whenever
 * it completes. Arguments are the DBD name, then the cache.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.enumtypes.WorkflowAttributes;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveSet;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class CacheDbdNamesRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(CacheDbdNamesRule.class);
	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
                        
		String dbdName = (String)args[0];		
				
		ValidationCache cache = (ValidationCache)args[1];
		
		this.setErrorMessage(this.defaultMsg);		
		
		// The presence check keeps a repeated DBD from getting a fresh set, so whatever its
		// existing set already holds is kept.
		if(!cache.dbdNameToConnectionsMap.containsKey(dbdName)){
			// Seeds the set with "Source", "Target" and the names of three workflow attributes:
			// target load type, truncate target tables and update strategy.
			CaseInsensitiveSet tSet = new CaseInsensitiveSet(new String[]{"Source", "Target",
					WorkflowAttributes.TARGET_LOAD_TYPE.getName(),
					WorkflowAttributes.TRUNCATE_TRGT_TABLES.getName(),
					WorkflowAttributes.UPDATE_STRATEGY.getName()});
			cache.dbdNameToConnectionsMap.put(dbdName,tSet);
		}
		
		// Runs for both new and already-known DBDs.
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
		return RuleMessageEnum.CacheDbdNamesRule;
	}
}
