/*
 * Requires that when the first value belongs to the configured set, exactly one of the second and
 * third values is "true", compared ignoring case. Any other text, including null, counts as false.
 * The fourth argument is the shared cache. The first three field names are trimmed to the part
 * after their last '@' for use in the error message.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.SetInterface;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class IfAThenBxorC extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(IfAThenBxorC.class);

	SetInterface set;

	public IfAThenBxorC(SetInterface set){
		this.set = set;
	}

	@Override
	public boolean handleValidationCallback(Object... input) throws Exception {
		int numOfArgs = input.length;
		if(numOfArgs<4)
			return false;
		String val1 = (String)input[0];
		String val2 = (String)input[1];
		String val3 = (String)input[2];

		ValidationCache validationCache = (ValidationCache)input[3];

		setErrorMessage(defaultMsg);
		
		String[] fieldNames=getFieldNames();
		String[] temp = fieldNames[0].split("@");
		// Each of the first three names is replaced by its last '@' segment, so "map@src@Flag"
		// becomes "Flag".
		fieldNames[0] = temp[temp.length-1];
		temp = fieldNames[1].split("@");
		fieldNames[1] = temp[temp.length-1];
		temp = fieldNames[2].split("@");
		fieldNames[2] = temp[temp.length-1];

		
		
		if(set.contains(val1)){
		
			
			boolean val2Val = false;
			boolean val3Val = false;
			// Example: "TRUE" with null passes, while "true" with "True" fails, and so does
			// "false" with null.
			if (val2!=null && "True".equalsIgnoreCase(val2))
				val2Val = true;
			if (val3!=null && "True".equalsIgnoreCase(val3))
				val3Val = true;
	
			if (val2Val ^ val3Val){
				//all are fine.
			}else{
				setErrorMessage("Exactly one of "+fieldNames[1] +" and "+fieldNames[2]+" should be true when "+fieldNames[0]+" is "+val1);
				return false;
			}
		}
		//required for ruleCoverage
		if(validationCache.isRuleCoverageEnabled()){
			// Coverage is keyed by the first value and marked on every passing call, whether or
			// not that value is in the set.
			if(getUniqueIdentifier()!=null)
				validationCache.getRuleCoverageMap().get(getUniqueIdentifier()).put(val1,true);
		}

		return true;
	}

	
	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		// Unlike the other conditional rules, this one returns the default coverage instead of the
		// set's per-value map.
		return this.getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.IfAThenBxorC;
	}

}
