/*
 * Checks that a value parses as a long and lies within the inclusive bounds [min, max]. The
 * no-argument constructor allows the whole long range. The one-argument constructor sets only a
 * lower bound. Messages name the field using the last '@'-separated part of the first name from
 * getFieldNames().
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

/**
 * Validate whether the value of a given field is numeric and in the range - ( min, max )
 * 
 * <p>Validation argument : String value, ValidationCache cache</p>
 */
public class ValidateIsNumericWithRange extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger
			.get(ValidateIsNumericWithRange.class);

	private long min;
	private long max;

	public ValidateIsNumericWithRange() {
		min = Long.MIN_VALUE;
		max = Long.MAX_VALUE;
	}

	public ValidateIsNumericWithRange(long min) {
		this.min = min;
		max = Long.MAX_VALUE;
	}

	
	public ValidateIsNumericWithRange(long min, long max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
		int nArgs = args.length;
		boolean res = true;
		ValidationCache cache = (ValidationCache) args[nArgs - 1];
		// With the wrong argument count the rule returns false before the default message is set.
		if (args.length != 2)
			return false;
		setErrorMessage(defaultMsg);
		String text = (String) args[0];
		if(text==null)
			return res;
		String[] fields=getFieldNames();
		// For example, "entity@source@PORT" becomes "PORT". The shortened name is written back
		// into the array that getFieldNames() returned.
		String[] parts = fields[0].split("@");
		fields[0] = parts[parts.length - 1];
		try {
			long val = Long.parseLong(text);
			// Both bounds are inclusive: with min 1 and max 10, values 1 and 10 pass, while 0
			// yields "PORT[0] out of range (1,10)".
			if (val < min || val > max){
				// When max is Long.MAX_VALUE only the lower bound can be violated, so the message
				// cites min alone. For example, with min 1, "0" yields "PORT[0] should be greater
				// than or equal to 1".
				if(max==Long.MAX_VALUE){
					setErrorMessage(new StringBuilder(fields[0])
					.append("[").append(val).append("] should be greater than or equal to ").append(min).toString());
				}else{
					setErrorMessage(new StringBuilder(fields[0])
					.append("[").append(val).append("] out of range (").append(min).append(",").append(max).append(")").toString());
				}
				return false;
				}
		} catch (NumberFormatException e) {
			setErrorMessage(new StringBuilder(fields[0]).append(" should be numeric").toString());
			return false;
		}
		
		// record coverage
		if (cache.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
			cache.getRuleCoverageMap().get(getUniqueIdentifier())
					.put("Visited", true);
		}
		return true;
	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.ValidateIsNumericWithRange;
	}
}
