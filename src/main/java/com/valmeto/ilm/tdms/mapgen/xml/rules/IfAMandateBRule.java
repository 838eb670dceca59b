/*
 * Enforces that when the first value belongs to the configured set, every value between the first
 * argument and the last is non-null. The last argument is the shared cache. The names reported
 * come from the rule's field names, trimmed to the part after the last '@'. A null first value
 * passes without any check.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.SetInterface;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

import java.util.ArrayList;
import java.util.List;

public class IfAMandateBRule extends ValidationCallbackImpl{


	MapgenLogger logger = MapgenLogger.get(IfAMandateBRule.class);

	SetInterface set;

	public IfAMandateBRule(SetInterface set){
		this.set = set;
	}

	@Override
	public boolean handleValidationCallback(Object... input) throws Exception {
		int numOfArgs = input.length;
		// At least the trigger value, one checked value and the cache are needed.
		if(numOfArgs<3)
			return false;

		String val1 = (String)input[0];

		if(val1==null){
			return true;
		}
		setErrorMessage(defaultMsg);

		boolean errorFlag = false;

		String[] fieldNames=getFieldNames();
		List<String> errorfields = new ArrayList<String>();

		if (set.contains(val1)){
			// Example with four arguments: indexes 1 and 2 are checked, and if input[2] is null
			// with field name "map@target@Table", then "Table" is listed.
			for (int i = 1;i<=numOfArgs-2;i++) {
				if (input[i] == null) {
					String[] strings = fieldNames[i].split("@");
					errorfields.add(strings[strings.length-1]);					
					errorFlag = true;
				}
			}
		}
		ValidationCache validationCache = (ValidationCache)input[numOfArgs-1];
		
		if(errorFlag){
			setErrorMessage("A few mandatory fields "+errorfields+" were found to be null");
		}
		else{
			//required for ruleCoverage
			if(validationCache.isRuleCoverageEnabled()){
				// Coverage is keyed by the trigger value rather than "Visited", matching the
				// per-value map that getCoverageMap takes from the set.
				if(getUniqueIdentifier()!=null)
					validationCache.getRuleCoverageMap().get(getUniqueIdentifier()).put(val1,true);
			}
		}
		return !errorFlag;
	}


	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return set.getCoverageForSet();
	}


	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.IfAMandateBRule;
	}

}
