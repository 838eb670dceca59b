/*
 * Requires every value before the trailing ValidationCache to be present; by default an empty
 * string also counts as missing. All failing fields are collected, named by the text after the
 * last "@" in getFieldNames, and reported in one message. A pass marks "Visited" in this rule's
 * coverage map.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

import java.util.ArrayList;
import java.util.List;

public class MandateFieldRule extends ValidationCallbackImpl {
	MapgenLogger logger = MapgenLogger.get(MandateFieldRule.class);
	/**
	 * Both constructors end up strict unless false is passed explicitly.
	 */
	private boolean strict = true;
	
	public MandateFieldRule(boolean strictFlag){
		this.strict = strictFlag;
	}
	
	public MandateFieldRule(){
		this.strict = true;
	}
	
	@Override
	public boolean handleValidationCallback(Object... values) throws Exception {
		int nArgs =  values.length;
		
		// At least one field plus the cache is required; otherwise the check fails with no message
		// set.
		if(nArgs < 2) {
			return false;
		}
		
		
		setErrorMessage(defaultMsg);
		boolean err = false;
		String [] fieldNames = getFieldNames();
		
		List<String> nullfields = new ArrayList<String>();
		
		// The last slot is the cache and is excluded. Example in strict mode: ("a", "", cache)
		// fails on the second field, while non-strict mode passes it.
		for(int i=0; i< nArgs-1; i++) {
			if(values[i] == null || (strict && ((String)values[i]).isEmpty())) {
				String [] splitFN = fieldNames[i].split("@");
				nullfields.add(splitFN[splitFN.length -1]);
				err = true;
			}
		}
		
		ValidationCache vc = (ValidationCache)values[nArgs-1];
		if(err) {
			// The text says "null" even when the strict check caught an empty string.
			setErrorMessage("A few mandatory fields "+nullfields+" were found to be null");
		} else {
			if(vc.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
				CaseInsensitiveHashMap<Boolean> localCM = vc.getRuleCoverageMap().get(getUniqueIdentifier());
				localCM.put("Visited",true);
			}
		}
		return !err;
	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.MandateFieldRule;
	}

}
