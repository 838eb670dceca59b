/*
 * Checks that a foreign key field and the primary key field it references have compatible
 * datatypes. Both fields are qualified as dbd.source.field, and their type strings are looked up
 * in cache.sourceField. Each string is converted with PowerCenterUtils.getPCType.
 * QualifiedType.maximalBaseType is then called only for its side effect: a SystemException means
 * the types are incompatible. When either lookup or conversion yields null, no comparison is made
 * and the rule passes.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.QualifiedType;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.powercenter.PowerCenterUtils;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

/**
 * Check if the datatypes between a foreign and a primary key source fields
 * are compatibe
 * <p>Validation argument : String dbdName, String sourceName, String fieldName, 
 * String referrencedDbdName, String referrencedSourceName, String referrencedFieldName
 * ValidationCache cache</p>
 */
public class ValidateFKPKDatatypeCompatibility extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(ValidateFKPKDatatypeCompatibility.class);
	
	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
		String dbdName = (String) args[0];
		String sourceName = (String) args[1];
		String fieldName = (String) args[2];
		String referencedDbdName = (String) args[3];
		String referencedSourceName = (String) args[4];
		String referencedFieldName = (String) args[5];
		ValidationCache cache = (ValidationCache) args[6];
		// For example, "SALES.ORDERS.CUST_ID" on the referring side and "SALES.CUSTOMERS.ID" on
		// the referenced side.
		String qualifiedName = new StringBuilder(String.valueOf(dbdName)).append("."). append(sourceName).append(".").append(fieldName).toString();
		String qulifiedReferencedName = new StringBuilder(String.valueOf(referencedDbdName)).append(".").append(referencedSourceName).append(".").append(referencedFieldName).toString();
		setErrorMessage(defaultMsg);
		
		String strType1 = cache.sourceField.get(qualifiedName);
		String strType2 = cache.sourceField.get(qulifiedReferencedName);
		
		// A field that is absent from the cache, or mapped to a null type, skips the comparison
		// and falls through to record coverage.
		if((strType1!= null) && (strType2 != null)) {
			Type type1 = PowerCenterUtils.getPCType(strType1);
			Type type2 = PowerCenterUtils.getPCType(strType2);
			
			// getPCType returning null for either string also skips the comparison instead of
			// failing.
			if ((type1!=null) && (type2!=null)) {
				try {
					// The computed maximal type is discarded; only the thrown exception matters.
					QualifiedType.maximalBaseType(type1, type2);
				} catch (SystemException e) {
					setErrorMessage(new StringBuilder(
									"Datatypes ").append(strType1).append(" and ").append(strType2).append(" are not compatible with each other").toString());
					return false;
				}
			}
		}
					
		//record coverage
		if(cache.isRuleCoverageEnabled() && getUniqueIdentifier()!=null){
			cache.getRuleCoverageMap()
			.get(getUniqueIdentifier())
			.put("Visited",true);
		}
		return true;

		
	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.ValidateReferrencedSourceFieldRule;
	}
}
