/*
 * Checks that a single string attribute is no longer than a maximum set at construction; a maximum
 * of zero rejects every non-null value, an empty one with its own message and any other by length.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class ValidateStringLengthRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(ValidateStringLengthRule.class);
	/**
	 * Inclusive upper bound on the value's length; with 5, "abcde" passes and "abcdef" fails.
	 */
	private int max;

	public ValidateStringLengthRule(int max) {
		this.max = max;
	}

	@Override
	public MessageInterface getRuleDescription() {

		return RuleMessageEnum.ValidateStringLengthRule;
	}

	@Override
	public boolean handleValidationCallback(Object... objects) throws Exception {

		int nArgs = objects.length;
		ValidationCache cache = (ValidationCache) objects[nArgs - 1];
		// The value and the cache are the only two arguments allowed; any other count fails before
		// the message is reset.
		if (nArgs != 2) {
			return false;
		}

		setErrorMessage(defaultMsg);

		String strAttr = (String) objects[0];
		// A null value passes without coverage being marked, even when the maximum is zero.
		if (strAttr == null) {
			return true;
		}

		String[] fields = this.getFieldNames();
		String[] fieldName1DotSplitList = fields[0].split("@");
		fields[0] = fieldName1DotSplitList[fieldName1DotSplitList.length - 1];
		// Only a zero maximum rejects an empty value; with any positive maximum an empty string
		// passes.
		if (this.max == 0 && strAttr.isEmpty()) {
			setErrorMessage("The field " + fields[0] + " can't be empty");
			return false;
		}
		if(strAttr.length() > this.max){
			setErrorMessage("The value can't exceed length " + this.max);
			return false;
		}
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
