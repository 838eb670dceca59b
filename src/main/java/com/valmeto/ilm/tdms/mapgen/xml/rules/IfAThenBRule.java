/*
 * Enforces that when the first value belongs to the configured set, each non-null value in
 * positions 1 to n-2 equals, ignoring case, the expected value at the same position in the
 * constructor's values. Null values are not checked, and the last argument is the shared cache. On
 * a mismatch, the message names the trigger field and each wrong field with its expected value.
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

public class IfAThenBRule extends ValidationCallbackImpl{


	MapgenLogger logger = MapgenLogger.get(IfAThenBRule.class);

	SetInterface set;
	/**
	 * Expected values line up with input positions: values[0] is for input[1], values[1] is for
	 * input[2], and so on.
	 */
	String[] values;

	public IfAThenBRule(SetInterface set, String... values){
		this.set = set;
		this.values = values;
	}

	@Override
	public boolean handleValidationCallback(Object... input) throws Exception {
		int numOfArgs = input.length;
		if(numOfArgs<3)
			return false;

		String val1 = (String)input[0];

		if(val1==null){
			return true;
		}
		setErrorMessage(defaultMsg);
		
		String[] fieldNames = getFieldNames();
		List<Integer> errorfields = new ArrayList<Integer>();

		if (set.contains(val1)) {
			for (int i = 1;i<=numOfArgs-2;i++) {
				if(input[i]!=null){

					// Only present values are compared, so a null field passes.
					if(!((String)input[i]).equalsIgnoreCase(values[i-1]))	
						errorfields.add(i);	
					String[] temp = fieldNames[i].split("@");
				}
				
			}
		}

		ValidationCache validationCache = (ValidationCache)input[numOfArgs-1];
		if(!errorfields.isEmpty()){
			String[] tempFieldName = fieldNames[0].split("@");
			// Example: if trigger field "x@Mode" is "Batch" and input[2], named "x@Commit",
			// differs from values[1]="Y", the message is "When Mode is Batch, Commit should be Y".
			String errMsg = "When ";
			errMsg+=tempFieldName[tempFieldName.length-1]+" is "+input[0];
				
				for(int i=0;i<errorfields.size();i++) {
					tempFieldName= fieldNames[errorfields.get(i)].split("@");
					errMsg+=", "+tempFieldName[tempFieldName.length-1]+" should be "+values[errorfields.get(i)-1];
				}
				
				setErrorMessage(errMsg);		
		}
		
		else{
			//required for ruleCoverage
			if(validationCache.isRuleCoverageEnabled()){
				// Coverage is recorded under the trigger value, and only when no field mismatched.
				if(getUniqueIdentifier()!=null)
					validationCache.getRuleCoverageMap().get(getUniqueIdentifier()).put(val1,true);
			}
		}

		return errorfields.isEmpty();
	}

	
	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return set.getCoverageForSet();
	}


	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.IfAThenBRule;
	}

}
