/*
 * Validates a key/value pair against the MapInterface given at construction. That map also
 * supplies the failure message, the coverage map and the rule description. The callback expects
 * three arguments: key, value, and the cache last.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.MapInterface;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

public class ValidateIfBisSupportedForA extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(ValidateIfBisSupportedForA.class);
	private MapInterface map;

	public ValidateIfBisSupportedForA( MapInterface map) {
		this.map=map;
	}

	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
		int nArgs = args.length;
		boolean res = true;
		ValidationCache cache = (ValidationCache) args[nArgs - 1];
		
		setErrorMessage(defaultMsg);
		// With the wrong argument count the rule returns false, keeping the default message and
		// recording nothing in the cache.
		if (args.length != 3)
			return false;
		setErrorMessage(defaultMsg);
		// A null value passes without consulting the map or recording coverage; the key is not
		// checked.
		if (args[1] == null)
			return res;
		String key = (String) args[0];
		String value = (String) args[1];
		boolean result = map.validateKeyValuePair(key, value);
		
		if (!result) {
			setErrorMessage(map.getErrorMessage(key,value));
			return false;
		} 
		else {
			// record coverage
			if (cache.isRuleCoverageEnabled() && getUniqueIdentifier() != null) {
				// The coverage key joins key and value with a dot, so key "type" and value "date"
				// record "type.date".
				cache.getRuleCoverageMap()
						.get(getUniqueIdentifier())
						.put(new StringBuilder(String.valueOf(key)).append(".").append(value).toString(),
								true);
			}
		}
		return res;
	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return map.getCoverageForMap();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return map.getMapDefinition();
	}
}
