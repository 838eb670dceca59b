/*
 * Checks that the DBD name given as the first argument is a key of the ValidationCache's
 * DBD-to-connections map; an unknown name fails with a "not found" message.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class ValidateReferrencedDbdRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(ValidateReferrencedDbdRule.class);
	
	@Override
	public MessageInterface getRuleDescription() {
		
		return RuleMessageEnum.ValidateReferrencedDbdRule;
	}

	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {

		String dbdName = (String) args[0];
		ValidationCache cache = (ValidationCache) args[1];

		setErrorMessage(defaultMsg);
		// A null or empty name counts as no reference and passes at once, without marking
		// coverage.
		if(dbdName==null || dbdName.length()==0){
			return true;
		}
		
		else if (!cache.dbdNameToConnectionsMap.containsKey(dbdName)) {
			setErrorMessage("DBD: " + dbdName + " not found.\n");
			return false;
		}
		// Reached only for a known name; the coverage map must already hold an entry for this
		// rule's identifier, or the lookup yields null.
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
