/*
 * Counts plans: each callback increments the cache's planCount, always passes and marks "Visited"
 * when coverage is on. The cache is read from values[1], so the rule expects exactly one field
 * value ahead of it.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class UpdatePlanFlagRule extends ValidationCallbackImpl {
	MapgenLogger logger = MapgenLogger.get(UpdatePlanFlagRule.class);

	@Override
	public boolean handleValidationCallback(Object... values) throws Exception {
		ValidationCache vc = (ValidationCache) values[1];
		setErrorMessage(defaultMsg);
		
		// One increment per invocation, so the count equals the number of times this rule was
		// triggered.
		vc.planCount++;
		
		if(vc.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
			CaseInsensitiveHashMap<Boolean> localCM = vc.getRuleCoverageMap().get(getUniqueIdentifier());
			localCM.put("Visited",true);
		}
		
		return true;
	}
	
	
	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.UpdatePlanCountRule;
	}

}
