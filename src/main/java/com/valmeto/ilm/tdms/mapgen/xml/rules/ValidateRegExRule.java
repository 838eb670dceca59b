/*
 * Checks a single string attribute against a regular expression given at construction, failing
 * with either a fixed message or one built from the field name, the value and the pattern.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class ValidateRegExRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(ValidateRegExRule.class);
	/**
	 * Pattern the whole value must match, since String.matches anchors both ends: "[0-9]+" accepts
	 * "123" but not "12a".
	 */
	private String regex;
	/**
	 * When left empty, the failure message is built from the field name and the value instead.
	 */
	private String errMsg = "";

	public ValidateRegExRule(String regex) {
		this.regex = regex;
	}
	public ValidateRegExRule(String regex, String errMsg) {
		this.regex = regex;
		this.errMsg = errMsg;
	}

	@Override
	public MessageInterface getRuleDescription() {

		return RuleMessageEnum.ValidateRegExRule;
	}

	@Override
	public boolean handleValidationCallback(Object... objects) throws Exception {

		int nArgs = objects.length;
		ValidationCache cache = (ValidationCache) objects[nArgs - 1];
		// Exactly two arguments are expected, the value and the cache; any other count fails
		// before the message is reset.
		if (nArgs != 2) {
			return false;
		}

		setErrorMessage(defaultMsg);

		String strAttr = (String) objects[0];
		// A missing attribute is accepted and does not mark coverage.
		if (strAttr == null) {
			return true;
		}

		String[] fields = this.getFieldNames();
		// Only the part after the last '@' of the first field name is shown, so "entity@name"
		// appears as "name".
		String[] fieldName1DotSplitList = fields[0].split("@");
		fields[0] = fieldName1DotSplitList[fieldName1DotSplitList.length - 1];
		if (strAttr != null && strAttr.matches(this.regex)) {
			if(cache.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
				CaseInsensitiveHashMap<Boolean> coverageMap = cache.getRuleCoverageMap().get(getUniqueIdentifier());
				coverageMap.put("Visited", true);
			}
			return true;
		} else {
			if (this.errMsg.length() == 0) {
				setErrorMessage(fields[0] + "[" + strAttr
						+ "]  not matching with regex " + this.regex);
			} else {
				setErrorMessage(this.errMsg);
			}
		}
		return false;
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
