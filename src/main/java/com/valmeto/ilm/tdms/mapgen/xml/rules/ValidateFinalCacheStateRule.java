/*
 * Inspects the validation cache as a whole and collects every problem into one newline-separated
 * message instead of stopping at the first. It requires exactly one plan and reports any source
 * left in getSources() and any source field mapped to a null type. It enforces the Inplace masking
 * restrictions and reports connection or attribute entries still listed per DBD, as well as a
 * non-empty storageMap. Coverage is recorded only when every check passes.
 */
package com.valmeto.ilm.tdms.mapgen.xml.rules;

import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;
import com.valmeto.ilm.tdms.mapgen.messages.RuleMessageEnum;
import com.valmeto.ilm.tdms.mapgen.messages.engine.MessageInterface;
import com.valmeto.ilm.tdms.mapgen.xml.dataholder.ValidationCache;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveHashMap;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.CaseInsensitiveSet;
import com.valmeto.ilm.tdms.mapgen.xml.validator.engine.ValidationCallbackImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks if all the records in the cache are validated.
 * <p>Validation argument : null,ValidationCache</p>
 */
public class ValidateFinalCacheStateRule extends ValidationCallbackImpl {

	MapgenLogger logger = MapgenLogger.get(ValidateFinalCacheStateRule.class);

	@Override
	public boolean handleValidationCallback(Object... args) throws Exception {
		// Only the second argument is read; the first is ignored.
		ValidationCache cache = (ValidationCache) args[1];
		boolean result = true;
		String errMsg = "";
		setErrorMessage(defaultMsg);
		// A plan count of 0 or of 2 or more fails; exactly 1 passes.
		if (cache.planCount == 0) {
			errMsg = new StringBuilder().append(errMsg)
					.append("No plan found.\n").toString();
			result = false;
		} else if (cache.planCount > 1) {
			errMsg = new StringBuilder().append(errMsg)
					.append("More than one plan found.\n").toString();
			result = false;
		}
		HashMap<String, Set<String>> sources = cache.getSources();
		// Every key still present in getSources() is reported, whatever its set holds.
		for (String source : sources.keySet()) {
			errMsg = new StringBuilder(errMsg).append("Source: ")
					.append(source).append(" not found.\n").toString();
			result = false;
		}
		for (String sourceField : cache.sourceField.keySet()) {
			// Only keys mapped to null are reported; keys with a recorded type pass.
			if (cache.sourceField.get(sourceField) == null) {
				errMsg = new StringBuilder(errMsg).append("SourceField: ")
						.append(sourceField).append(" not found.\n").toString();
				result = false;
			}
		}
		if(cache.maskingType.equalsIgnoreCase("Inplace")){
			if(!cache.entities.isEmpty()){
				errMsg = new StringBuilder().append(errMsg)
						.append("Entities ").append(cache.entities)
						.append(" can't be used when masking type is Inplace\n").toString();
				result = false;
			}
			// The copy keeps removeAll from altering cache.sources. For example, with sources
			// {A,B,C}, where A has assignments and B has advanced assignments, {C} remains and the
			// rule fails.
			Set<String> groups = new HashSet<String>(cache.sources);
			groups.removeAll(cache.sourcesWithAssignments);
			groups.removeAll(cache.sourcesWithAdvancedAssignments);
			if(!groups.isEmpty()){
				errMsg = new StringBuilder().append(errMsg)
						.append("Groups ").append(groups)
						.append(" can't be used when masking type is Inplace\n").toString();
				result = false;
			}
		}
		// Listed values "Source", "Target" and "Teradata ODBC" are reported as missing
		// connections. Any other value is reported as a missing attribute only when the masking
		// type is Instream, and is ignored otherwise.
		final CaseInsensitiveSet connSet = new CaseInsensitiveSet(
				new String[] { "Source", "Target", "Teradata ODBC" });
		for (String dbd : cache.dbdNameToConnectionsMap.keySet()) {
			for (String value : cache.dbdNameToConnectionsMap.get(dbd)) {
				if (connSet.contains(value)) {
					errMsg = new StringBuilder().append(errMsg)
							.append("No ").append(value)
							.append(" Connection defined for DBD ").append(dbd)
							.append("\n").toString();
					result = false;
				} else {
					if (cache.maskingType.equalsIgnoreCase("Instream")) {
						errMsg = new StringBuilder().append(errMsg).append("No ")
								.append(value)
								.append(" Attribute defined for DBD ")
								.append(dbd).append("\n").toString();
						result = false;
					}
				}
			}
		}
		// The check relies on the map's printed form: anything longer than the two characters of
		// "{}" is treated as holding leftover entries.
		if (cache.storageMap.toString().length() > 2) {
			errMsg = new StringBuilder()
					.append(errMsg)
					.append("No Storage Connection found for SourceFields ")
					.append(cache.storageMap).append("\n").toString();
			result = false;
		}
		// On success the default message set earlier remains.
		if (!result) {
			setErrorMessage(errMsg);
		}else{
			// record coverage
			if(cache.isRuleCoverageEnabled() && getUniqueIdentifier()!=null){
				cache.getRuleCoverageMap()
				.get(getUniqueIdentifier())
				.put("Visited",true);
			}
		}
		
		return result;

	}

	@Override
	public CaseInsensitiveHashMap<Boolean> getCoverageMap() {
		return getDefaultCoverage();
	}

	@Override
	public MessageInterface getRuleDescription() {
		return RuleMessageEnum.ValidateFinalCacheStateRule;
	}
}
