/*
 * Counts how often each connection type appears, keeping the tally in the shared cache. It checks
 * nothing and returns true whenever it completes. Arguments are the connection type, then the
 * cache.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class CacheConnectionTypeRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(CacheConnectionTypeRule.class);
	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
                        
		String connectionType = (String)args[0];
		ValidationCache cache = (ValidationCache)args[1];
		Integer value;
		
		this.setErrorMessage(this.defaultMsg);
		
		// The lookup is assigned inside the condition, so a single get serves both the test and
		// the increment. The first "X" stores 1, and the second reads 1 and stores 2.
		if((value=cache.connectionsCount.get(connectionType))!=null)
			cache.connectionsCount.put(connectionType, value+1);
		else
			cache.connectionsCount.put(connectionType, 1);
		
		// Because every completed call reaches this, any call marks the rule as visited when
		// coverage is enabled.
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
		return RuleMessageEnum.CacheConnectionTypeRule;
	}
}
