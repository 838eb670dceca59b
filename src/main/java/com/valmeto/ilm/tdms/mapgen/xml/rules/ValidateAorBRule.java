/*
 * Fails only when both values are present and neither equals "true", ignoring case. The cache is
 * taken from values[2], so any extra arguments are ignored. If either value is null the check
 * passes without recording coverage. A pass with both values present marks "Visited".
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class ValidateAorBRule extends ValidationCallbackImpl {
	MapgenLogger logger = MapgenLogger.get(ValidateAorBRule.class);

	@Override
	public boolean handleValidationCallback(Object... values)
			throws Exception {

		int nArgs =  values.length;
		
		if(nArgs < 3) {
			return false;
		}
		
		String A = (String)values[0];
		String B = (String)values[1];
		
		ValidationCache vc = (ValidationCache)values[2];
		
		setErrorMessage(defaultMsg);
		
		String [] fieldNames = getFieldNames();
		String [] splitFN = fieldNames[0].split("@");
		fieldNames[0] = splitFN[splitFN.length -1];
		
		splitFN = fieldNames[1].split("@");
		fieldNames[1] = splitFN[splitFN.length -1];
		
		if(A != null && B != null) {
			// Any string other than "true" counts as false. Example: ("false", "TRUE") passes,
			// while ("false", "no") fails.
			if(!(A.equalsIgnoreCase("True") || B.equalsIgnoreCase("True"))) {
				setErrorMessage("At least one of "+fieldNames[0]+" and "+fieldNames[1]+" should be true");
				return false;
			}
			
			if(vc.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
				CaseInsensitiveHashMap<Boolean> localCM = vc.getRuleCoverageMap().get(getUniqueIdentifier());
				localCM.put("Visited",true);
			}
		}
		return true;
	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.ValidateAorBRule;
	}

}
