/*
 * Records the declared data type of a referenced source field in the ValidationCache, keyed by its
 * qualified name, and never fails.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class ValidateReferrencedSourceFieldRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(ValidateReferrencedSourceFieldRule.class);
	
	@Override
	public MessageInterface getRuleDescription() {
		
		return RuleMessageEnum.ValidateReferrencedSourceFieldRule;
	}

	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
		
		String dbdName = ((String) args[0]);
		String sourceName =  ((String) args[1]);
		String fieldName = ((String) args[2]);
		String dataType = ((String) args[3]);
		ValidationCache cache = ((ValidationCache) args[4]);
		
		// The key joins the first three arguments with dots, so DBD "D1", source "S" and field "F"
		// give "D1.S.F"; a null part becomes the text "null" in the key.
		String qualifiedFieldName=dbdName+"."+sourceName+"."+fieldName;

		setErrorMessage(defaultMsg);

		// Only keys already present in the map are updated, so a field that is not there already
		// is not added; the call returns true either way.
		if (cache.sourceField.containsKey(qualifiedFieldName)) {
			cache.sourceField.put(qualifiedFieldName, dataType);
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
