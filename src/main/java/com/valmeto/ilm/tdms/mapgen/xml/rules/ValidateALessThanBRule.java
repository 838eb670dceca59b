/*
 * Checks that two integer strings satisfy A ≤ B; it expects exactly two values plus the trailing
 * ValidationCache. If either value is null the check passes. A non-integer value fails with a
 * message naming the field. Field names keep only the text after the last "@". Coverage is marked
 * only when both values parse and the order holds.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class ValidateALessThanBRule extends ValidationCallbackImpl {
	MapgenLogger logger = MapgenLogger.get(ValidateALessThanBRule.class);

	@Override
	public boolean handleValidationCallback(Object... values)
			throws Exception {
		int nArgs =  values.length;
		ValidationCache vc = ((ValidationCache)values[nArgs-1]);
		
		// Any argument count other than three fails without a message.
		if(nArgs != 3) {
			return false;
		}
		
		setErrorMessage(defaultMsg);
		
		String A = (String)values[0];
		String B = (String)values[1];
		
		// An absent value is not this rule's concern, so it passes without recording coverage.
		if(A == null || B == null) {
			return true;
		}
		
		String [] fieldNames =  getFieldNames();
		String [] splitFN = fieldNames[0].split("@");
		fieldNames[0] = splitFN[splitFN.length -1];
		
		splitFN = fieldNames[1].split("@");
		fieldNames[1] = splitFN[splitFN.length -1];
		
		try {
			// A is parsed first, so when both values are non-numeric only A is reported; parseInt
			// also rejects decimals such as "1.5" and values outside the int range.
			int a = Integer.parseInt(A);
			
			try {
				
				int b = Integer.parseInt(B);
				// Equal values pass. Example: ("10", "5") fails with "X[10] can't be greater than
				// Y[5]", while ("5", "5") passes.
				if(a > b) {
					setErrorMessage(fieldNames[0]+"["+a+"] can't be greater than "+fieldNames[1]+"["+b+"]");
					return false;
				}
				
				
				if(vc.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
					CaseInsensitiveHashMap<Boolean> localCM = vc.getRuleCoverageMap().get(getUniqueIdentifier());
					localCM.put("Visited",true);
				}
				
				return true;
			} catch (NumberFormatException ne) {
				setErrorMessage(fieldNames[1]+" should be numeric");
				return false;
			}
		} catch (NumberFormatException ne) {
			setErrorMessage(fieldNames[0]+" should be numeric");
			return false;
		}
		
	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.ValidateALessThanBRule;
	}
}
