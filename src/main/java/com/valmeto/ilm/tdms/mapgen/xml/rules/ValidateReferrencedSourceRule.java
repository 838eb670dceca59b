/*
 * Takes a DBD name, a source name and the ValidationCache, and drops the source they name from the
 * cache; the check itself always passes.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class ValidateReferrencedSourceRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(ValidateReferrencedSourceRule.class);
	
	@Override
	public MessageInterface getRuleDescription() {
		
		return RuleMessageEnum.ValidateReferrencedSourceRule;
	}

	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {

		String dbdName = ((String) args[0]);
		String sourceName = ((String) args[1]);
		
		ValidationCache cache = (ValidationCache) args[2];
		// The cache entry is addressed by the two names joined with a dot, for example "D1.S" for
		// DBD "D1" and source "S".
		String qualifiedSourceName = dbdName + "." + sourceName;
		
		setErrorMessage(defaultMsg);

		// Remove the referenced source from the cache
		cache.removeSource(qualifiedSourceName);
		// Because the method never returns false, coverage is marked on every call whenever
		// tracking is on and this rule has an identifier.
		if(cache.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
			CaseInsensitiveHashMap<Boolean> coverageMap = cache.getRuleCoverageMap().get(getUniqueIdentifier());
			coverageMap.put("Visited", true);
		}
		return true;
		
	}
	
	/**
	 * Override only if additional coverage information needs to be returned.
	 * Otherwise the default coverage map will be returned
	 */
	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return getDefaultCoverage();
	}
	
}
