/*
 * Checks a group of values where the first one (A) decides what the rest must look like. If A is
 * in the configured set, every value between A and the trailing ValidationCache is required.
 * Otherwise all of those values must be null. Offending fields are named from getFieldNames,
 * keeping only the text after the last "@". A passing check records the actual A value in this
 * rule's coverage map, and getCoverageMap returns the set's own coverage so recorded values can be
 * compared against it.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.SetInterface;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

import java.util.ArrayList;
import java.util.List;

public class IfAThenOnlyMandateBRule extends ValidationCallbackImpl {
	MapgenLogger logger = MapgenLogger.get(IfAThenOnlyMandateBRule.class);
	SetInterface set;
	
	// when set, empty values of the B fields also count as missing if A is in the set
	private boolean strict =false;
	
	/**
	 * An empty string means the generated messages are used; any non-empty text replaces the
	 * message in both failure branches.
	 */
	private String errMsg = "";
	
	/**
	 * 
	 * @param set : if A is in the set the B fields must be provided, otherwise they must be null
	 */
	public IfAThenOnlyMandateBRule(SetInterface set){
		this.set = set;
	}
	
	public IfAThenOnlyMandateBRule(SetInterface set,  boolean strictMandate){
		this.set = set;
		this.strict = strictMandate;
	}
	
	/**
	 * This constructor leaves strict off, so only null counts as missing.
	 */
	public IfAThenOnlyMandateBRule(SetInterface set,  String msg){
		this.set = set;
		this.errMsg = msg;
	}

	@Override
	public boolean handleValidationCallback(Object... values) throws Exception {

		int nArgs =  values.length;
		
		// A, at least one B value and the cache are needed; fewer arguments fail without setting
		// any message.
		if(nArgs < 3) {
			return false;
		}
		
		String fieldA = (String)values[0];
		// A null A leaves nothing to decide, so the check passes and no coverage is recorded.
		if(fieldA == null){
			return true;
		}
		
		setErrorMessage(defaultMsg);
		ValidationCache validationCache = ((ValidationCache)values[nArgs-1]);
		
		boolean err = false;
		// fieldNames[i] names values[i]; the loops start at 1 to skip A and stop before the last
		// slot, which holds the cache.
		String [] fieldNames = getFieldNames();
		List<String> unNullfields = new ArrayList<String>();
		
		if (! set.contains(fieldA)) {
			for(int i=1; i<nArgs-1; i++) {
				if(values[i] != null) {
					// Only the last "@" segment is reported, so "a@b@Port" is listed as "Port".
					String [] splitFN = fieldNames[i].split("@");
					unNullfields.add(splitFN[splitFN.length -1]);
					err = true;
				}
			}
			
			if(err) {
				if(errMsg.length() == 0)
					setErrorMessage("A few fields "+unNullfields+" can't be provided when value "+fieldA+" is used");
				else
					setErrorMessage(errMsg);
			} else {
				if(validationCache.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
					
					CaseInsensitiveHashMap<Boolean> localCM = validationCache.getRuleCoverageMap().get(getUniqueIdentifier());
					// The key is A's value itself, so each distinct A value that passes is marked
					// once; this relies on a coverage map already being registered under the
					// identifier.
					localCM.put(fieldA,true);
				}
			}
		} else {
			for(int i=1; i<nArgs-1; i++) {
				// B values must be Strings in strict mode because of the cast. Example: with A in
				// the set and values ("X", "", null, cache), strict mode reports both B fields,
				// while non-strict mode reports only the null one.
				if(values[i] == null || (strict && ((String)values[i]).isEmpty())) {
					String [] splitFN = fieldNames[i].split("@");
					unNullfields.add(splitFN[splitFN.length -1]);
					err = true;
				}
			}
			
			if(err) {
				if(errMsg.length() == 0) {
					if(strict)
						setErrorMessage("A few mandatory fields "+unNullfields+" were found to be empty");
					else
						setErrorMessage("A few mandatory fields "+unNullfields+" were found to be null");
				} else {
					setErrorMessage(errMsg);
				}
			} else {
				if(validationCache.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
					
					CaseInsensitiveHashMap<Boolean> localCM = validationCache.getRuleCoverageMap().get(getUniqueIdentifier());
					localCM.put(fieldA,true);
				}
			}
		}
		
		return !err;
	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return this.set.getCoverageForSet();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.IfAThenOnlyMandateBRule;
	}

}
