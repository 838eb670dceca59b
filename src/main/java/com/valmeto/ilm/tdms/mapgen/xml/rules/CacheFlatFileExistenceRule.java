/*
 * Sets a flag in the shared cache showing that a flat file appeared, and returns true whenever it
 * completes. Arguments are the flat file name, then the cache.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class CacheFlatFileExistenceRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(CacheFlatFileExistenceRule.class);
	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
		
		String flatFileName = (String)args[0];		
				
		ValidationCache cache = (ValidationCache)args[1];
		
		this.setErrorMessage(this.defaultMsg);		
		
		// This rule only ever sets the flag to true and never clears it, so it stays set for every
		// later flat file.
		cache.flatFileUsed = true;
		
		// Runs for every completed call.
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
		return RuleMessageEnum.CacheFlatFileExistenceRule;
	}
}
