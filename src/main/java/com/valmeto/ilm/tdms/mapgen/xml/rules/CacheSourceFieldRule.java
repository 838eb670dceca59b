/*
 * Records fully qualified "dbd.source.field" names as keys in the shared cache's source field map,
 * and skips incomplete triples. Arguments are the DBD name, source name, field name and cache. The
 * call returns true on every path.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class CacheSourceFieldRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(CacheSourceFieldRule.class);
	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
                        
		// If any of the three parts is null, the call returns at once, before the cache is read
		// and before coverage is marked.
		if(args[0]==null || args[1]==null || args[2]==null){
			return true;
		}
		String dbdName = (String)args[0];		
		String sourceName = (String)args[1];
		String fieldName = (String)args[2];
		
		ValidationCache cache = (ValidationCache)args[3];
		
		this.setErrorMessage(this.defaultMsg);
		
		// An empty part also passes without recording anything, but unlike a null part it still
		// marks coverage.
		if(dbdName.length() == 0 || sourceName.length() == 0 || fieldName.length() == 0){
			if (cache.isRuleCoverageEnabled() && this.getUniqueIdentifier()!=null)
				(cache.getRuleCoverageMap().get(this.getUniqueIdentifier())).put("Visited", true);
			return true;
		}
		// For example, "DB1", "ORDERS" and "ID" give the key "DB1.ORDERS.ID".
		String qualifiedName = dbdName+"."+sourceName+"."+fieldName;
		// The stored value is always null, so only the keys carry information.
		cache.sourceField.put(qualifiedName, null);
		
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
		return RuleMessageEnum.CacheSourceFieldRule;
	}

}
