/*
 * Ensures that each qualified source has at most one primary key constraint. The first primary key
 * constraint seen for a source is stored lowercase in the cache's map. Later constraints for that
 * source must match this name, ignoring case, or the rule fails with a message naming the source.
 * Constraints of any other type pass untouched.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class CacheSourceRuleForUniquePKValidation extends ValidationCallbackImpl{

	MapgenLogger logger = MapgenLogger.get(CacheSourceRuleForUniquePKValidation.class);

	@Override
	public boolean handleValidationCallback(Object... input) throws Exception {
		String constraintType = (String)input[0];
		
		// Only primary key constraints are checked, matched ignoring case; any other type returns
		// true without touching the cache or coverage.
		if(!constraintType.equalsIgnoreCase("Primary Key"))
			return true;
		
		String constraintName = (String)input[1];
		String dbdName = (String)input[2];
		String sourceName=(String)input[3];
		ValidationCache validationCache = (ValidationCache)input[4];
		String qualifiedSourceName = dbdName+"."+sourceName;
		

		setErrorMessage(defaultMsg);
		
		// Example: PK_ORDERS for DB1.ORDERS is stored as "pk_orders". A later "Pk_Orders" passes
		// and a later "pk_orders2" fails, so repeating the same constraint for a source is
		// allowed.
		if(validationCache.pkSourcesToConstraintsMap.get(qualifiedSourceName)==null)
			validationCache.pkSourcesToConstraintsMap.put(qualifiedSourceName,constraintName.toLowerCase());
		else if(!validationCache.pkSourcesToConstraintsMap.get(qualifiedSourceName).equalsIgnoreCase(constraintName)){
			setErrorMessage("More than one primary key constaint found for: "+qualifiedSourceName);
			return false;
		}
		
		//required for ruleCoverage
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
		return RuleMessageEnum.CacheSourceRuleForUniquePKValidation;
	}

}
