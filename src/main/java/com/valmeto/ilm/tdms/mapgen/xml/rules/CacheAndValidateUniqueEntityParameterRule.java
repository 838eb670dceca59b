/*
 * Checks an entity parameter name for the "$$" prefix and for repeats against the shared cache,
 * and gathers both problems into one message. Arguments are the name, then the cache.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class CacheAndValidateUniqueEntityParameterRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(CacheAndValidateUniqueEntityParameterRule.class);
	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
                        
		String entityParameterName = (String)args[0];		
				
		ValidationCache cache = (ValidationCache)args[1];
		
		this.setErrorMessage(this.defaultMsg);
		
		// Errors are appended rather than returned at the first one. For example, a second "abc"
		// yields "Entity Parameter must start with '$$'\nDuplicate Entity Parameter Found: abc".
		String errMsg = "";
		
		if(!entityParameterName.startsWith("$$")){
			errMsg += "Entity Parameter must start with '$$'\n";
		}
				
		if (cache.entityParameters.contains(entityParameterName)) {
			errMsg+="Duplicate Entity Parameter Found: "+entityParameterName; 
		}
		// The name is recorded whether or not it passed, so a later repeat of a badly prefixed
		// name is also reported as a duplicate.
		cache.entityParameters.add(entityParameterName);
		
		if (errMsg.length() > 0){
			setErrorMessage(errMsg);
			return false;
		}
				
		// Only reached when no error was gathered, so failing calls leave the coverage entry
		// untouched.
		if (cache.isRuleCoverageEnabled() && this.getUniqueIdentifier()!=null)
			(cache.getRuleCoverageMap().get(this.getUniqueIdentifier())).put("Visited", true);
		
		return true;
	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return this.getDefaultCoverage();
	}	
	
	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.CacheAndValidateUniqueEntityParameterRule;
	}
}
