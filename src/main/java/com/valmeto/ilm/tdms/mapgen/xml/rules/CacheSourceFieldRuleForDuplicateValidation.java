/*
 * Checks that a field is not listed twice for the same source, where the source key is the
 * database-definition name and object name joined by a dot. Fields are held in a case-insensitive
 * set inside the shared ValidationCache, so "ID" and "id" count as duplicates. The cache keeps the
 * fields of only one source at a time, so a duplicate is caught only among consecutive calls for
 * the same source.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveSet;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class CacheSourceFieldRuleForDuplicateValidation extends ValidationCallbackImpl{

	MapgenLogger logger = MapgenLogger.get(CacheSourceFieldRuleForDuplicateValidation.class);

	@Override
	public boolean handleValidationCallback(Object... input) throws Exception {
		// Arguments are positional: database-definition name, source object name, field name, then
		// the shared cache.
		String dbdName = (String)input[0];
		String srcObjName = (String)input[1];
		String srcField = (String)input[2];
		ValidationCache validationCache = (ValidationCache)input[3];
		String sourceName = dbdName+"."+srcObjName;

		// Reset to the default message so that text left by an earlier failing call does not carry
		// over to this one.
		setErrorMessage(defaultMsg);
		
		if(validationCache.sourceFields.containsKey(sourceName)){
			if(validationCache.sourceFields.get(sourceName).contains(srcField)){
				// duplicate source field to source map
				setErrorMessage("Duplicate SourceField Found: "+srcField);
				return false;
			}
			else {
				validationCache.sourceFields.get(sourceName).add(srcField);
				
			}
		}
		else{
			// new source field to source map
			validationCache.sourceFields.clear();
			// The clear above discards every other source's set, so after calls for A, B and then
			// A again, the first fields of A are forgotten and repeating one of them passes.
			CaseInsensitiveSet sourceFieldSet = new CaseInsensitiveSet();
			sourceFieldSet.add(srcField);
			validationCache.sourceFields.put(sourceName, sourceFieldSet);
		}
		// required for ruleCoverage
		if(validationCache.isRuleCoverageEnabled()){
			// Coverage is marked only on a passing call, because a duplicate returns false before
			// this point.
			if(getUniqueIdentifier()!=null)
				validationCache.getRuleCoverageMap().get(getUniqueIdentifier()).put("Visited",true);	
		}
		return true;
	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return this.getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.CacheSourceFieldRuleForDuplicateValidation;
	}

}
