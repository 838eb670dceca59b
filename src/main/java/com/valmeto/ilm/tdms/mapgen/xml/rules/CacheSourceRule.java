/*
 * Records each qualified source name, built as database-definition name plus "." plus object name,
 * in the shared ValidationCache together with the context name given at construction. The rule
 * never fails: null or empty names skip the recording, and it returns true either way.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class CacheSourceRule extends ValidationCallbackImpl{

	MapgenLogger logger = MapgenLogger.get(CacheSourceRule.class);
	
	/**
	 * Context label passed to addSource with every source, so the same rule class can register
	 * sources under different contexts.
	 */
	String contextName;

	public CacheSourceRule(String contextName){
		this.contextName = contextName;
	}
	@Override
	public boolean handleValidationCallback(Object... input) throws Exception {
		
		String dbdName = (String)input[0];
		String srcObjName = (String)input[1];
		ValidationCache validationCache = (ValidationCache)input[2];
		
		setErrorMessage(defaultMsg);
		// Null or empty parts return before coverage is marked, so such calls do not count as
		// visits.
		if(dbdName==null || srcObjName==null || dbdName.length()==0 || srcObjName.length()==0){
			return true;
		}
		
		String sourceName = dbdName+"."+srcObjName;
		validationCache.addSource(sourceName,contextName);

		if(validationCache.isRuleCoverageEnabled()){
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
		return RuleMessageEnum.CacheSourceRule;
	}

}
