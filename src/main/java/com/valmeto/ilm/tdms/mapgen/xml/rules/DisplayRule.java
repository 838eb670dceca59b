/*
 * Prints each argument on its own line to standard output and always returns true, so it never
 * blocks validation. Each argument is cast to String, so every argument must be a String or null.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class DisplayRule extends ValidationCallbackImpl{

	MapgenLogger logger = MapgenLogger.get(DisplayRule.class);

	@Override
	public boolean handleValidationCallback(Object... input) throws Exception {
		int numOfArgs = input.length;

		for(int i=0;i<numOfArgs;i++){
			String inputString = (String)input[i];
			System.out.println(inputString);
		}
		return true;
	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return this.getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.DisplayRule;
	}

}
