/*
 * Validates one value against the SetInterface supplied at construction. The same set also
 * supplies the failure message, the coverage map and the rule description. The callback expects
 * exactly two arguments, the value and then the cache.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.exceptions.InvalidArgumentException;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.ExceptionEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.SetInterface;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

/**
 * Checks if the given value exists in the set.
 * <p>Validation argument : String value, ValidationCache</p>
 */
public class ValidateExistenceInSet extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(ValidateExistenceInSet.class);
	SetInterface set;

	public ValidateExistenceInSet(SetInterface set) {
		this.set = set;
	}

	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
		int nArgs = args.length;
		boolean res = true;
		// The cache is read from the last position before the count check, so an argument error
		// can still be recorded on it.
		ValidationCache cache = (ValidationCache) args[nArgs - 1];
		// When the count is wrong, the rule logs an InvalidArgumentException and stores its index
		// and code in the cache. It then returns false before any error message is set.
		if (args.length != 2) {
			new InvalidArgumentException(ExceptionEnum.InvalidArgumentException)
					.logError(logger);
			cache.addException(
					ExceptionEnum.InvalidArgumentException.messageIndex(),
					ExceptionEnum.InvalidArgumentException.messageCode());
			return false;
		}
		setErrorMessage(defaultMsg);
		String value = (String) args[0];
		// A null value passes without recording coverage.
		if(value==null)
			return res;
		boolean result=set.contains(value);
		if(!result){
			setErrorMessage(set.getErrorMessage(value));
			return false;
		}else{
			// record coverage
			if(cache.isRuleCoverageEnabled() && getUniqueIdentifier()!=null){
				// Coverage is keyed by the accepted value itself rather than by a single "Visited"
				// flag, so each distinct value gets its own entry.
				cache.getRuleCoverageMap()
				.get(getUniqueIdentifier())
				.put(value,true);
			}
		}
		return res;
	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return set.getCoverageForSet();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return set.getSetDefinition();
	}
}
